package com.ixdelix;

/**
 * The group chat. It is the chat screen of ChatUserActivity, which reads the "session" extra and
 * serves single chats (type 100) and group chats (type 200) alike.
 */
public class ChatMainActivity extends ChatUserActivity {
}
