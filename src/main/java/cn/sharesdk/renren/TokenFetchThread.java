/*
 * Completes a Renren authorization off the UI thread: the token details request and the report to
 * the listener run in RenrenWebAuthorizer.completeAuthorize.
 */
package cn.sharesdk.renren;

import android.os.Bundle;

class TokenFetchThread extends Thread {
	private final RenrenWebAuthorizer authorizer;
	private final Bundle values;

	TokenFetchThread(RenrenWebAuthorizer authorizer, Bundle values) {
		this.authorizer = authorizer;
		this.values = values;
	}

	@Override
	public void run() {
		authorizer.completeAuthorize(values);
	}
}
