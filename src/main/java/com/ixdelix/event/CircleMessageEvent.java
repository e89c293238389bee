/*
 * Event carrying one count, which can be read through the public field or the getter.
 */
package com.ixdelix.event;

/**
 * 朋友圈消息数变了：带上新的未读数
 */
public class CircleMessageEvent {

	public int count;

	public CircleMessageEvent(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
