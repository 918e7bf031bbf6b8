/*
 * Checked QugoDbException subtype holding only a message; a catch of QugoDbException also catches
 * it.
 */
package com.welvatix.db.exception;

public class QugoDbMalformedUriException extends QugoDbException {
    private static final long serialVersionUID = 2310537201244681755L;

    public QugoDbMalformedUriException(String msg) {
        super(msg);
    }
}
