/*
 * Unchecked exception for reflection failures that keeps the underlying cause.
 */
package com.ss.union.gamecommon.reflect;

public class ReflectException extends RuntimeException {
    public ReflectException() {
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
