package com.brarara.wcs.receiver.eventbus;

/**
 * command 1: a project, 2: a task; id is its id, collected whether it is now a favorite.
 */
public class FavoriteEvent {
    private int command;
    private long id;
    private boolean collected;

    public FavoriteEvent(int command, long id, boolean collected) {
        this.command = command;
        this.id = id;
        this.collected = collected;
    }

    public int getCommand() {
        return command;
    }

    public long getId() {
        return id;
    }

    public boolean isCollected() {
        return collected;
    }
}
