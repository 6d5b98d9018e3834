/*
 * Runs PocketWebViewClient.parseResult, with its network request, off the calling thread and
 * passes any throwable to d.a().d.
 */
package cn.sharesdk.pocket;

import cn.sharesdk.framework.utils.d;

/** 接收授权结果 */
class AuthResultThread extends Thread {
	final PocketWebViewClient webClient;

	AuthResultThread(PocketWebViewClient webClient) {
		this.webClient = webClient;
	}

	public void run() {
		try {
			webClient.parseResult(null);
		}catch(Throwable t) {
			d.a().d(t);
		}
	}
}
