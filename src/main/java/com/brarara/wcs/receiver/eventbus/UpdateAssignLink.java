/*
 * An immutable holder for one link string, set in the constructor and read through getIsh5link.
 */
package com.brarara.wcs.receiver.eventbus;

public class UpdateAssignLink {
    private String ish5link;

    public UpdateAssignLink(String ish5link) {
        this.ish5link = ish5link;
    }

    public String getIsh5link() {
        return ish5link;
    }
}
