package com.ixdelix;

/**
 * The chat screen's base: the emoji panel of EmojiBaseActivity. The chat picks its pictures
 * through Matisse itself, so nothing is added here.
 */
public abstract class PhotoEmoijBaseActivity extends EmojiBaseActivity {
}
