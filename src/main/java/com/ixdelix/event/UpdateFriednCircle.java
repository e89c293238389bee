package com.ixdelix.event;

/**
 * 通知朋友圈更新
 */
public class UpdateFriednCircle {
}
