/*
 * Holds one int tag, set at construction and exposed read-only.
 */
package com.ixdelix.event;

public class FinishEvent {
    private int tag;
    public FinishEvent(int tag){
        this.tag=tag;
    }

    public int getTag() {
        return tag;
    }

}
