package cn.sharesdk.instapaper;

import android.content.Context;
import android.text.TextUtils;

import com.mob.tools.utils.R;

public class LoginPage {
	
	public static String loginPage(Context context){
		return buildLoginPage(context, 0, null,null);
	}
	
	public static String buildLoginPage(Context context,int status,String ext,String username){
		String error="";
		// Status 0 means no error block. Any other code prints "#code: ", adds the
		// wrong-credentials text only for 401, and appends the escaped ext when it is non-empty;
		// status -1 with ext "timeout" gives "#-1: <br/>timeout".
		if(status!=0){
			error=error+"<div class=\"error\">";
			error=error+"#"+status+": ";
			if(status==401){
				error=error+context.getString(R.getStringRes(context, "ssdk_instapager_email_or_password_incorrect"));
			}
			if(!TextUtils.isEmpty(ext)){
				// 转义后再嵌入页面
				error=error+"<br/>"+TextUtils.htmlEncode(ext);
			}
			error=error+"</div>";
		}
		// A null or empty username becomes an empty string; any other is HTML-escaped before it
		// goes into the form.
		if(TextUtils.isEmpty(username)){
			username="";
		} else {
			username=TextUtils.htmlEncode(username);
		}
		//ssdk_instapager_login_html
		String title=context.getString(R.getStringRes(context, "ssdk_instapaper"));
        String uname=context.getString(R.getStringRes(context, "ssdk_instapaper_email"));
        String pwd=context.getString(R.getStringRes(context, "ssdk_instapaper_pwd"));
        String login=context.getString(R.getStringRes(context, "ssdk_instapaper_login"));
		String html=context.getString(R.getStringRes(context, "ssdk_instapager_login_html"),title,"instapaper://login/",error,username,uname,pwd,login);
		return html;
	}
	
}
