package com.zalvinor.util.handtrip;

public class TripEntry {
	private int itemId;
	private int sortOrder;
	private String name;
	private String code;
	private String startDate;
	private String endDate;
	private String memo;
	private double amount;
	private double rate;
	
	public int getItemId() {
		return itemId;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setRate(double rate) {
		this.rate = rate;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getCode() {
		return code;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public double getAmount() {
		return amount;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getMemo() {
		return memo;
	}
	public double getRate() {
		return rate;
	}
	public String getStartDate() {
		return startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	
}
