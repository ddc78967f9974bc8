/*
 * Checked exception that carries only a message string, with no cause attached.
 */
package com.brarara.wcs.persistence.exceptoin;

public class CancelSubmitException extends Exception {
    public CancelSubmitException(String message) {
        super(message);
    }
}
