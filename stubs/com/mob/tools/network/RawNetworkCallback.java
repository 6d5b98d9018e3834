/*
 * Stand-in for the share framework's network tools (not served): gets a raw POST's response body.
 */
package com.mob.tools.network;

import java.io.InputStream;

public interface RawNetworkCallback {
	void onResponse(InputStream is) throws Throwable;
}
