/*
 * Empty Serializable type that carries only a serialization version id.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

/**
 * 消息基类：TCMessage 由它派生，可以放进 Intent（Serializable）。
 */
public class TCSNSMessage implements Serializable {
	private static final long serialVersionUID = 2784563425468454721L;
}
