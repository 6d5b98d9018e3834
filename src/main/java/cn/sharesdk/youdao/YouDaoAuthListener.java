/*
 * Receives the outcome of browser authorization for a YouDao platform and forwards cancel and
 * error to its listener under action 1. On success it saves the token and puts it on the shared
 * YouDaoApi before resuming the platform.
 */
package cn.sharesdk.youdao;

import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

class YouDaoAuthListener implements AuthorizeListener {
	final YouDao youDao;
	final YouDaoApi api;
	
	YouDaoAuthListener(YouDao youDao, YouDaoApi api) {
		this.youDao = youDao;
		this.api = api;
	}
	
	/** 用户取消了授权 */
    @Override
    public void onCancel() {
    	if (youDao.listener != null) {
    		//通知用户，授权被取消了
    		youDao.listener.onCancel(youDao, Platform.ACTION_AUTHORIZING);
    	}
    }
    
    /** 授权通过了 */
    @Override
    public void onComplete(Bundle values) {
    	//从values中获取本次授权到的accessToken
    	String accessToken = values.getString("accessToken");
    	// The token JSON may use either key; handleAuthJson accepts both, so both are checked
    	// here.
    	if (TextUtils.isEmpty(accessToken)) {
    		accessToken = values.getString("access_token");
    	}

    	//在数据库保存accessToken
    	youDao.db.putToken(accessToken);

    	//在完成资料授权后，就可以进行相关分享了
    	api.setAccessToken(accessToken);
    	// The token is already in db and on the api, so checkAuthorize and later signed calls see
    	// it.
    	youDao.afterRegister(Platform.ACTION_AUTHORIZING, null);
    }
    
    /** 授权时发生错误 */
    @Override
    public void onError(Throwable t) {
    	if (youDao.listener != null) {
    		//通知用户，授权时发生错误
    		youDao.listener.onError(youDao, Platform.ACTION_AUTHORIZING, t);
    	}
    }	
}
