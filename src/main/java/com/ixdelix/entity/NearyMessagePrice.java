package com.ixdelix.entity;

/**消息数量*/
public class NearyMessagePrice {
}
