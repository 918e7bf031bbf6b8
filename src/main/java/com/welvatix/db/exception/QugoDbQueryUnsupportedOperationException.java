/*
 * Checked QugoDbException subtype with only a message; catching QugoDbException handles it as
 * well.
 */
package com.welvatix.db.exception;

public class QugoDbQueryUnsupportedOperationException extends QugoDbException {
    private static final long serialVersionUID = -272696834577979806L;

    public QugoDbQueryUnsupportedOperationException(String msg) {
        super(msg);
    }
}
