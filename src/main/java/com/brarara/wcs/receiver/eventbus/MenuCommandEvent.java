/*
 * An immutable holder for one integer menu command code.
 */
package com.brarara.wcs.receiver.eventbus;

public class MenuCommandEvent {
    private int command;

    public MenuCommandEvent(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
