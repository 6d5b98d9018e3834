/*
 * Bridges a Unity player activity to Android features: opening other activities with extras,
 * initialising push and analytics, running WeChat and Alipay payments, deleting and saving files
 * on external storage, and keeping analytics sessions. Results go back to Unity through
 * UnityPlayer.UnitySendMessage to the "UI Root" object. State is shared with the rest of the app
 * through Util's static fields. SetUrl fills the server URL that WXPay posts to, so it has to run
 * before WXPay. The methods use mContext, which is only set in onCreate.
 */
package com.Zalvovel.WOOOH;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.Zalvovel.WOOOH.Ali.PayActivity;
import com.Zalvovel.WOOOH.tools.HttpUtils;
import com.Zalvovel.WOOOH.tools.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SDKManager extends UnityPlayerActivity {
    public static String APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static String REDIRECT_URL = "http://www.sina.com";
    public static String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write,friendships/friends";
    Context mContext;
    /**
     * This path is built once, when the activity object is created, from the external storage
     * root. SaveImage copies pictures into it.
     */
    String NewPath = String.valueOf(Environment.getExternalStorageDirectory().toString()) + "/WOOOH/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
    }

    /**
     * The text travels to CopyTextToClipboard under the extra key "text".
     */
    public void CopyText(String copyText) {
        Intent intent = new Intent(this.mContext, CopyTextToClipboard.class);
        intent.putExtra("text", copyText);
        startActivity(intent);
    }

    public void OpenWebView(String mUrl) {
        Intent intent = new Intent(this.mContext, mShowWebView.class);
        intent.putExtra("url", mUrl);
        startActivity(intent);
    }

    /**
     * The id argument serves both as the push message channel and as the analytics channel passed
     * to startWithConfigure.
     */
    public void UmengAnyly(String id) {
        Log.d("AAAAAAAAAAAAAAAAAAAAAAAAA", "初始化友盟" + id);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        PushAgent.getInstance(this).onAppStart();
        mPushAgent.enable();
        // Unity gets the token read just below, and again from the registration callback, which
        // brings the real token when registration finishes later on a first run.
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(final String registrationId) {
                // The callback hands the token to Unity by posting a Runnable on a Handler instead
                // of sending it directly inside onRegistered.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Log.d("device_token!!!!!!!!!!!!", registrationId);
                        UnityPlayer.UnitySendMessage("UI Root", "SetUmId", registrationId);
                    }
                };
                handler.post(r);
            }
        });
        // This token may still be empty on a first run, before registration has completed. The
        // callback above sends the final value later.
        String device_token = UmengRegistrar.getRegistrationId(this.mContext);
        UnityPlayer.UnitySendMessage("UI Root", "SetUmId", device_token);
        Log.d("device_token!!!!!!!!!!!!!!", device_token);
        mPushAgent.setMessageChannel(id);
        MobclickAgent.setScenarioType(this.mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this.mContext, "YOUR_UMENG_APP_KEY", id, MobclickAgent.EScenarioType.E_UM_NORMAL));
    }

    public void UmengEventLabel(String eventID, String eventLabel) {
        MobclickAgent.onEvent(this.mContext, eventID, eventLabel);
    }

    /**
     * The path is appended straight to the external storage root, so it needs a leading "/". For
     * example, "/WOOOH" names the same folder that NewPath uses.
     */
    public void DelMobFile(String path) {
        File directory = new File(String.valueOf(Environment.getExternalStorageDirectory().toString()) + path);
        if (directory != null) {
            Util.deleteDirectory(new File(String.valueOf(Environment.getExternalStorageDirectory().toString()) + path));
        }
    }

    public void SetUrl(String ImgUrl, String severUrl, String aliUrl) {
        Util.ImageUrl = ImgUrl;
        Util.severPostUrl = severUrl;
        Util.AlicallBackUrl = aliUrl;
    }

    public void AliPay(String payInfo, String outTradeNo, String Price) {
        Intent intent = new Intent(this.mContext, PayActivity.class);
        intent.putExtra("payinfo", payInfo);
        intent.putExtra("outTradeNo", outTradeNo);
        intent.putExtra("price", Price);
        startActivity(intent);
    }

    public void WXPay(String uid, String payId, String sid, String cid, String price) {
        // The price is stored before the server call, so it stays in Util.WXpayPrice for code that
        // later handles the payment result.
        Util.WXpayPrice = price;
        HashMap<String, String> mapInfo = new HashMap<>();
        mapInfo.put("ty", "74");
        mapInfo.put("uid", uid);
        mapInfo.put("payId", payId);
        mapInfo.put("sid", sid);
        mapInfo.put("cid", cid);
        // The server URL comes from Util.severPostUrl, which is set by SetUrl. The request is sent
        // synchronously on the calling thread.
        String info = HttpUtils.submitPostData(Util.severPostUrl, mapInfo, "utf-8");
        Log.d("??????????????????????????????", "&&&&&&&&&&&&&&&" + info);
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.registerApp("YOUR_WECHAT_APP_ID");
            JSONTokener jsonParser = new JSONTokener(info);
            JSONObject jsonInfo = (JSONObject) jsonParser.nextValue();
            // A WeChat payment request is only built and sent when the server answers with "cd"
            // equal to "0". Any other code ends the method silently, and so does a JSONException.
            if (jsonInfo.getString("cd").equals("0")) {
                Log.d("获得信息成功", jsonInfo.getString("cd"));
                JSONObject inf = jsonInfo.getJSONObject("data");
                PayReq req = new PayReq();
                req.appId = inf.getString("appid");
                req.partnerId = inf.getString("mch_id");
                req.prepayId = inf.getString("prepay_id");
                req.nonceStr = inf.getString("nonce_str");
                req.timeStamp = inf.getString("timestamp");
                req.packageValue = "Sign=WXPay";
                req.sign = inf.getString("sign");
                // Keeps the order number in Util so the payment result can be matched to this
                // order later.
                Util.WXpayID = inf.getString("out_trade_no");
                api.sendReq(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra keys are the names the Reply activity has to read. type is the one value passed as
     * an int rather than a String.
     */
    public void OpenReply(String uid, String cardId, String cardAuth, String floorId, String floorAuth, int type, String deviceId, String reBackString, String getRedPackageNum) {
        Intent intent = new Intent(this.mContext, Reply.class);
        intent.putExtra("userID", uid);
        intent.putExtra("cardId", cardId);
        intent.putExtra("cardAuth", cardAuth);
        intent.putExtra("floorId", floorId);
        intent.putExtra("floorAuth", floorAuth);
        intent.putExtra("type", type);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("reBackString", reBackString);
        intent.putExtra("getRedPackageNum", getRedPackageNum);
        startActivity(intent);
    }

    /**
     * The parameter names differ from the extra keys: Type goes under "kind" and mMoney under
     * "GlodNum". NewTopic has to read these keys.
     */
    public void OpenNewTopic(String Type, String uUid, String subId, String smImg, String fid, String deviceId, String reBackString, String CardHistory, String mMoney, String defaultTitle) {
        Intent intent = new Intent(this.mContext, NewTopic.class);
        intent.putExtra("kind", Type);
        intent.putExtra("uId", uUid);
        intent.putExtra("subId", subId);
        intent.putExtra("smImg", smImg);
        intent.putExtra("fid", fid);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("reBackString", reBackString);
        intent.putExtra("CardHistory", CardHistory);
        intent.putExtra("GlodNum", mMoney);
        intent.putExtra("defaultTitle", defaultTitle);
        startActivity(intent);
    }

    public void SaveImage(String path, String msg) {
        if (path != null) {
            try {
                // The copy gets a unique name, "Image" plus Util.getDateRandom() plus ".jpg",
                // inside NewPath.
                String finalpath = Util.fileCopy(path, this.NewPath, String.valueOf(this.NewPath) + "Image" + Util.getDateRandom() + ".jpg");
                File picture = new File(finalpath);
                // The media-scanner broadcast makes the copied file show up in the gallery.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri uri = Uri.fromFile(picture);
                intent.setData(uri);
                sendBroadcast(intent);
                // Unity gets the message only after the copy succeeds. An IOException, or a null
                // path, means no callback at all.
                UnityPlayer.UnitySendMessage("UI Root", "SaveImgCallBack", msg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics sessions are tracked in pairs: onResume here starts one and onPause below ends
        // it.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
