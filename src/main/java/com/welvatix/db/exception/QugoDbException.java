/*
 * Checked exception holding only a message, extended by both exception types shown here.
 */
package com.welvatix.db.exception;

public class QugoDbException extends Exception {
    private static final long serialVersionUID = 1L;

    public QugoDbException(String msg) {
        super(msg);
    }
}
