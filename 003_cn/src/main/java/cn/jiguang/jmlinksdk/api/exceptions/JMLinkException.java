/*
 * Unchecked exception, so callers need no throws clause or catch.
 */
package cn.jiguang.jmlinksdk.api.exceptions;

/**
 * SDK 使用错误，例如注册时传入 null
 */
public class JMLinkException extends RuntimeException {

    public JMLinkException(String message) {
        super(message);
    }
}
