/*
 * Runs a dialog where the user enters a red-packet amount and checks it against the balance before
 * it is attached to a new topic. onCreate binds the views and shows the balance from
 * Util.MglodNum. onClick reads the entered amount into Util.AddMoneyNum, so the amount is shared
 * through that static field rather than returned. It either shows one of two warnings and stays
 * open, or it calls NewTopic.instance and dismisses.
 */
package com.Zalvovel.WOOOH;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Zalvovel.WOOOH.tools.Util;

import java.math.BigInteger;

public class RedPacketDialog extends Dialog implements View.OnClickListener {
    ImageButton BtnRedPacketCancel;
    ImageButton BtnRedPacketGo;
    /**
     * Holds the resource id of the confirm button, which onClick compares against the clicked
     * view's id.
     */
    final int enterBtnNum;
    EditText addMoney;
    Context context;
    TextView mWarnText;
    TextView MoneyNumText = null;
    ImageView mWarnImg = null;
    final int CancelBtnNum = R.id.imgBtnRedPacketEnter;

    public RedPacketDialog(Context context) {
        super(context);
        this.enterBtnNum = R.id.imgBtnRedPacketEnter;
        this.context = context;
        // The window has no title bar. That must be requested before the content is set, which is
        // why it sits in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_red_packet);
        this.addMoney = (EditText) findViewById(R.id.editMoneyInput);
        this.MoneyNumText = (TextView) findViewById(R.id.MoneyNumText);
        this.BtnRedPacketGo = (ImageButton) findViewById(R.id.imgBtnRedPacketEnter);
        this.BtnRedPacketGo.setBackgroundResource(R.drawable.posts_button_go_red);
        this.BtnRedPacketCancel = (ImageButton) findViewById(R.id.imgBtnRedPacketCancel);
        this.BtnRedPacketCancel.setBackgroundResource(R.drawable.posts_button_cancel_gray);
        this.mWarnText = (TextView) findViewById(R.id.redpacketWarnText);
        this.mWarnImg = (ImageView) findViewById(R.id.redpacketWarnImg);
        // Both warning views start hidden and only become visible when a balance check fails.
        this.mWarnImg.setVisibility(View.INVISIBLE);
        this.mWarnText.setVisibility(View.INVISIBLE);
        // The balance string is shown as-is, and the same static field is what onClick later
        // parses.
        this.MoneyNumText.setText(Util.MglodNum);
        this.BtnRedPacketGo.setOnClickListener(this);
        this.BtnRedPacketCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.enterBtnNum) {
            // An empty input becomes "0", so an untouched field counts as a zero amount rather
            // than failing to parse. Non-numeric or out-of-range text would still make parseInt or
            // BigInteger throw.
            Util.AddMoneyNum = this.addMoney.getText().toString();
            if ("".equals(Util.AddMoneyNum)) {
                Util.AddMoneyNum = "0";
            }
            if ("".equals(Util.MglodNum)) {
                Util.MglodNum = "0";
            }
            // The first case is a zero or negative balance. It swaps the button highlights,
            // graying "go" and reddening "cancel", to steer the user to cancel.
            if (Integer.parseInt(Util.MglodNum) <= 0) {
                this.mWarnImg.setVisibility(View.VISIBLE);
                this.mWarnText.setVisibility(View.VISIBLE);
                this.BtnRedPacketGo.setBackgroundResource(R.drawable.posts_button_go_gray);
                this.BtnRedPacketCancel.setBackgroundResource(R.drawable.posts_button_cancel_red);
                this.mWarnText.setText("当前余额不足以发放红包，请充值后再来~");
            } else if (new BigInteger(Util.MglodNum).compareTo(new BigInteger(Util.AddMoneyNum)) < 0) {
                this.mWarnImg.setVisibility(View.VISIBLE);
                this.mWarnText.setVisibility(View.VISIBLE);
                this.BtnRedPacketGo.setBackgroundResource(R.drawable.posts_button_go_red);
                this.BtnRedPacketCancel.setBackgroundResource(R.drawable.posts_button_cancel_gray);
                this.mWarnText.setText("当前余额不足，请修改数额或充值后再来~");
            } else {
                // An amount of "0" passes the balance checks, but the dialog then closes without
                // marking the topic's red-packet button.
                if (Integer.parseInt(Util.AddMoneyNum) > 0) {
                    NewTopic.instance.SetBtnRedPacket();
                }
                dismiss();
            }
        } else if (v.getId() == R.id.imgBtnRedPacketCancel) {
            // Cancelling clears the shared amount to "", so code reading Util.AddMoneyNum later
            // sees that no red packet was chosen.
            Util.AddMoneyNum = "";
            dismiss();
        }
    }
}
