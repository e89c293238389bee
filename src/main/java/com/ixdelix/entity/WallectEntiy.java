package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so field changes alter the serialized class identity.
 */
public class WallectEntiy implements Serializable {

	/**
	 * balance and expected_money are strings and stay null until set.
	 */
	private String balance;
	/**
	 * Starts as an empty list, but setRecord can replace it with null.
	 */
	private List<AccountRecordEnity> record = new ArrayList<>();
	private String  expected_money;
	/**
	 * @return the expected_money
	 */
	public String getExpected_money() {
		return expected_money;
	}

	/**
	 * @param expected_money the expected_money to set
	 */
	public void setExpected_money(String expected_money) {
		this.expected_money = expected_money;
	}

	/**
	 * @return the record
	 */
	public List<AccountRecordEnity> getRecord() {
		return record;
	}

	/**
	 * @param record the record to set
	 */
	public void setRecord(List<AccountRecordEnity> record) {
		this.record = record;
	}

	/**
	 * @return the balance
	 */
	public String getBalance() {
		return balance;
	}

	/**
	 * @param balance the balance to set
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}

}
