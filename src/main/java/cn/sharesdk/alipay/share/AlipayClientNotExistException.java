/*
 * Signals that the Alipay client is not installed on the device.
 */
package cn.sharesdk.alipay.share;

public class AlipayClientNotExistException extends Exception {
	private static final long serialVersionUID = 2159927946793416222L;
}
