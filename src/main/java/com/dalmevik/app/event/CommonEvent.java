package com.dalmevik.app.event;

/**
 * An app-wide EventBus message; the flag is one of the Constants.MSG_* codes.
 */
public class CommonEvent<T> {
    /**
     * Only the flag is carried; receivers tell events apart by the MSG_* code alone.
     */
    private final int flag;

    public CommonEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
