/*
 * Checked exception holding just a message, with no cause or extra fields.
 */
package com.brarara.wcs.persistence.exceptoin;

public class SubmitException extends Exception {
    public SubmitException(String message) {
        super(message);
    }
}
