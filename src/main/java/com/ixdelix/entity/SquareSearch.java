/*
 * Groups three lists of SquareEnity results, hots, pops and dathots, each exposed through a getter
 * and a setter. All three lists stay null until set.
 */
package com.ixdelix.entity;

import java.util.List;

public class SquareSearch {

	private List<SquareEnity> hots;
	private List<SquareEnity> pops;
	private List<SquareEnity> dathots;
	
	
	public List<SquareEnity> getHots() {
		return hots;
	}
	public void setHots(List<SquareEnity> hots) {
		this.hots = hots;
	}
	
	public List<SquareEnity> getPops() {
		return pops;
	}
	public void setPops(List<SquareEnity> pops) {
		this.pops = pops;
	}
	
	
	public List<SquareEnity> getDathots() {
		return dathots;
	}
	public void setDathots(List<SquareEnity> dathots) {
		this.dathots = dathots;
	}
	
	
}
