package com.zalvinor.util.handtrip;

public class Slot {
	private String label;
	private int count;
	private int index;
	private int limit;
	
	int getIndex() {
		return index;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	String getLabel() {
		return label;
	}
	public void setCount(int count) {
		this.count = count;
	}
	int getCount() {
		return count;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	int getLimit() {
		return limit;
	}
}
