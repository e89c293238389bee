/*
 * Serializable chat settings: int flags, a list of Express background options and a chat_back
 * string.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.List;

public class ChatDetail implements Serializable {
    public int is_top;
    public int getmsg;
    public int is_self_back;
    public List<Express> backgrounds;
    public String chat_back;
}
