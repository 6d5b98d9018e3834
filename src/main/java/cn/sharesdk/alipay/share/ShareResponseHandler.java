/*
 * Carries one share's platform, params and listener from doShare until the Alipay reply arrives,
 * then turns the reply code into a listener callback. setShareParamsAndListener must run before
 * AlipayApi.sendShare, which reads the params from it and keeps it for handleResponseIntent. Code
 * 0 completes with the params under "ShareParams", -2 cancels, and -3 reports an error; any other
 * code is only printed and the listener hears nothing.
 */
package cn.sharesdk.alipay.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.tools.utils.Hashon;

import java.util.HashMap;

public class ShareResponseHandler {
    private Platform platform;
    private PlatformActionListener listener;
    private Platform.ShareParams shareParams;

    public ShareResponseHandler(Platform platform) {
        this.platform = platform;
    }

    public void onResponse(AlipayBaseResp baseResp) {
        switch (baseResp.errCode) {
            case -2:
                // 取消
                if (listener != null) {
                    listener.onCancel(platform, Platform.ACTION_SHARE);
                }
                break;
            case 0:
                // 完成
                if (listener != null) {
                    HashMap<String, Object> resMap = new HashMap<String, Object>();
                    resMap.put("ShareParams", shareParams);
                    listener.onComplete(platform, Platform.ACTION_SHARE, resMap);
                }
                break;
            case -3:
                // 错误
                HashMap<String, Object> errorMap = new HashMap<String, Object>();
                errorMap.put("errCode", baseResp.errCode);
                errorMap.put("errStr", baseResp.errStr);
                errorMap.put("transaction", baseResp.transaction);
                // The error message is the Hashon text of errCode, errStr and transaction, built
                // even when no listener is set.
                Throwable throwable = new Throwable(new Hashon().fromHashMap(errorMap));
                if (listener != null) {
                    listener.onError(platform, Platform.ACTION_SHARE, throwable);
                }
                break;
            default:
                // 其他结果，仅打印
                String className = baseResp.getClass().getSimpleName();
                HashMap<String, Object> resultStateMap = new HashMap<String, Object>();
                resultStateMap.put("req", className);
                resultStateMap.put("errCode", baseResp.errCode);
                resultStateMap.put("errStr", baseResp.errStr);
                resultStateMap.put("transaction", baseResp.transaction);
                Throwable t = new Throwable(new Hashon().fromHashMap(resultStateMap));
                t.printStackTrace();
                break;
        }
    }

    /**
     * Overwrites any earlier values, so one handler serves a single share at a time.
     */
    public void setShareParamsAndListener(Platform.ShareParams sp, PlatformActionListener listener) {
        shareParams = sp;
        this.listener = listener;
    }

    public Platform getPlatform() {
        return platform;
    }

    public Platform.ShareParams getShareParams() {
        return shareParams;
    }
}
