/*
 * Describes one channel by name, sort position and a selected code, together with the Fragment
 * shown for it.
 */
package com.ixdelix.entity;

import android.support.v4.app.Fragment;

import java.io.Serializable;

public class ChannelItem implements Serializable{

	private static final long serialVersionUID = -6465237897027410019L;

	/**
	 * Set only by the four-argument constructor and read through getFragment; no setter exists.
	 */
	private Fragment mFragment;
	/**
	 * 栏目在整体中的排序顺序 rank
	 */
	public Integer orderId;
	/**
	 * 栏目对应NAME
	 */
	public String name;

	/**
	 * 栏目是否选中 1 是选中 2 是不准分组显示
	 */
	public Integer selected;
	/**
	 * Leaves orderId and selected null. getOrderId unboxes to int, so call setOrderId before
	 * reading it after this constructor.
	 */
	public ChannelItem(){

	}
	public ChannelItem(String name, int orderId, int selected,Fragment fragment) {
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
		this.mFragment = fragment;
	}
	public String getName() {
		return name;
	}
	/**
	 * Unboxes the Integer field, so a null orderId throws NullPointerException here.
	 */
	public int getOrderId() {
		return orderId;
	}
	public Integer getSelected() {
		return selected;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public void setSelected(Integer selected) {
		this.selected = selected;
	}
	public Fragment getFragment(){
		return mFragment;
	}
}
