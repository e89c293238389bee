/*
 * Item that pairs a name, order id, selected value and arrow icon settings with a Fragment. The
 * full constructor sets every field; afterwards name, order, selection and arrow settings have
 * setters, but the Fragment has only a getter, so it stays as given. The no-argument constructor
 * leaves every field at its default.
 */
package com.ixdelix.entity;

import android.support.v4.app.Fragment;

import java.io.Serializable;

public class LifeTopItem implements Serializable {

	private static final long serialVersionUID = -6465237897027410019L;

	public String name;
	
	private boolean isArrorShow;

	public Integer orderId;
	private int mArrorImagePath;

	public Integer selected;
	
	private Fragment mFragment;
	
	public LifeTopItem() {
	}

	public LifeTopItem(String name, int orderId, boolean isArrorShow, int arrorImagePath, int selected, Fragment fragment) {
		super();
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
		this.mFragment = fragment;
		this.isArrorShow = isArrorShow;
		this.mArrorImagePath = arrorImagePath;
	}

	public String getName() {
		return name;
	}

	/**
	 * Requires orderId to be set: it is unboxed here, which throws when it is still null after the
	 * no-argument constructor.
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

	public Fragment getFragment() {
		return mFragment;
	}

	public int getmArrorImagePath() {
		return mArrorImagePath;
	}

	public void setmArrorImagePath(int mArrorImagePath) {
		this.mArrorImagePath = mArrorImagePath;
	}

	public boolean isArrorShow() {
		return isArrorShow;
	}

	public void setArrorShow(boolean isArrorShow) {
		this.isArrorShow = isArrorShow;
	}
	
}
