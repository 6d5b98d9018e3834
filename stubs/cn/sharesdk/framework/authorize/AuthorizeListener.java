/*
 * Stand-in for the share framework (the plug-ins' host, not served): told how a platform's
 * authorization ended.
 */
package cn.sharesdk.framework.authorize;

import android.os.Bundle;

public interface AuthorizeListener {
	void onComplete(Bundle values);

	void onError(Throwable t);

	void onCancel();
}
