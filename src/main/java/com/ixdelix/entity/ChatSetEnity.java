/*
 * Serializable holder for two int chat settings, kept private behind getters and setters. The
 * two-argument constructor takes getmsg first, then is_top.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ChatSetEnity implements Serializable{
    private int current_getmsg;
    private int current_is_top;
    /**
     * Leaves both settings at zero.
     */
    public ChatSetEnity() {

    }
    public ChatSetEnity(int current_getmsg, int current_is_top) {
        this.current_getmsg = current_getmsg;
        this.current_is_top = current_is_top;
    }

    public int getCurrent_getmsg() {
        return current_getmsg;
    }

    public void setCurrent_getmsg(int current_getmsg) {
        this.current_getmsg = current_getmsg;
    }

    public int getCurrent_is_top() {
        return current_is_top;
    }

    public void setCurrent_is_top(int current_is_top) {
        this.current_is_top = current_is_top;
    }
}
