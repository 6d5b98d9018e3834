/*
 * A dialog that uses the MyDialog style and inflates dialog_newtopic_tips in onCreate; it adds no
 * behaviour of its own.
 */
package com.Zalvovel.WOOOH;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 上传图片的提示
 */
public class DialogNewTopicTips extends Dialog {
    public DialogNewTopicTips(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_newtopic_tips);
    }
}
