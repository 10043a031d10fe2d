package com.meituan.epassport;

/**
 * The error handed to a view owner after a failed sign-in step. The message is the text shown to
 * the user; the cause, when there is one, is the network or server error behind it.
 */
public class EpassportException extends Exception {

    public EpassportException(String message) {
        super(message);
    }

    /**
     * Keeps the cause's own message.
     */
    public EpassportException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public EpassportException(Throwable cause, String message) {
        super(message, cause);
    }

    /**
     * The text for the user.
     */
    public String getShowMessage() {
        return getMessage();
    }

    /**
     * Only an exception with a text is shown to the user.
     */
    public boolean isShow() {
        return getMessage() != null && getMessage().length() > 0;
    }
}
