/*
 * Wraps a ParseException, keeping its message and cause, with a code chosen by the caller rather
 * than read from the exception.
 */
package com.quarovia.location.ipsmap.utils;

import com.parse.ParseException;

/**
 * A Parse error as the views show it: its code and message.
 */
public class IpsException extends Exception {
    private final int code;

    public IpsException(ParseException cause, int code) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public String getMsg() {
        // Returns the same text as getMessage, taken from the wrapped exception.
        return getMessage();
    }

    public int getCode() {
        return code;
    }
}
