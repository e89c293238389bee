/*
 * One selectable amount in a list of choices: the amount as text and whether it is selected.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 打赏金额选项
 */
public class DialogMoney implements Serializable {
	private static final long serialVersionUID = 1L;

	private String money;
	private boolean selected;

	/**
	 * Leaves selected false, the boolean default.
	 */
	public DialogMoney(String money) {
		this.money = money;
	}

	public DialogMoney(String money, boolean selected) {
		this.money = money;
		this.selected = selected;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
