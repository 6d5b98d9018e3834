/*
 * Unchecked error passed to listeners when the Messenger client is not installed.
 */
package cn.sharesdk.facebookmessenger;

/**
 * Messenger客户端未安装异常
 */
public class FacebookMessengerClientNotExistException extends RuntimeException {

	private static final long serialVersionUID = -1437608435173326029L;
	
}
