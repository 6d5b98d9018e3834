/*
 * Signals that the installed Alipay client's share API version is too old.
 */
package cn.sharesdk.alipay.share;

public class AlipayNotSupportedException extends Exception {
	private static final long serialVersionUID = -2295913786855790450L;
}
