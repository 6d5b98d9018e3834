/*
 * Unchecked exception type with a fixed serialVersionUID and no members of its own.
 */
package cn.sharesdk.kakao.story;

public class KakaoStoryClientNotExistException extends RuntimeException {

	private static final long serialVersionUID = 3482132606307031939L;

}
