/*
 * Serializable result type that declares no fields besides its serial version.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 银联支付返回的结果部分
 */
public class UnionPayResult implements Serializable {
	private static final long serialVersionUID = 1L;

}
