/*
 * Receives the success, cancel or failure outcome of a Weibo sign-in.
 */
package net.alrozo.thirdlogin.sina;

/**
 * 新浪微博登录结果
 */
public interface ISinaLoginListener {

    void onSinaLoginComplete(String uid, String token, long expiresTime, String refreshToken);

    void onSinaLoginCancel();

    void onSinaLoginException(String msg);
}
