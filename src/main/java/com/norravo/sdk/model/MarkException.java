package com.norravo.sdk.model;

/**
 * A drawing error reported to the board view's user.
 */
public class MarkException extends Exception {
    public MarkException(String message) {
        super(message);
    }
}
