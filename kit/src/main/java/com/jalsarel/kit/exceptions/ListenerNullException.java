/*
 * Defines a null-listener error that extends Error rather than Exception, so it is unchecked. Its
 * constructors only pass the message, cause and the suppression and stack-trace flags to the Error
 * superclass.
 */
package com.jalsarel.kit.exceptions;

public class ListenerNullException extends Error {

    private static final long serialVersionUID = 1L;

    public ListenerNullException() {
    }

    public ListenerNullException(String message) {
        super(message);
    }

    public ListenerNullException(Throwable cause) {
        super(cause);
    }

    public ListenerNullException(String message, Throwable cause) {
        super(message, cause);
    }

    public ListenerNullException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
