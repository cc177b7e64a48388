/*
 * Plain holder for one entry of a project: budget and project ids, title, memo, currency unit and
 * symbol, amount, rate and a date-time. Values are set and read through accessors with no checks
 * or conversion.
 */
package com.zalvinor.util.handtrip;

public class TripEntry {
	private int budgetId;
	private int projectId;
	private String title;
	private String memo;
	private String symbol;
	/**
	 * Kept as text; nothing here parses it, unlike BudgetItem.parseDate.
	 */
	private String dateTime;
	private String unit;
	private double amount;
	/**
	 * Stored as given; this class never applies it to amount.
	 */
	private double rate;
	
	public int getBudgetId() {
		return budgetId;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public void setBudgetId(int budgetId) {
		this.budgetId = budgetId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setRate(double rate) {
		this.rate = rate;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getTitle() {
		return title;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getMemo() {
		return memo;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public double getAmount() {
		return amount;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getUnit() {
		return unit;
	}
	public double getRate() {
		return rate;
	}
	public String getSymbol() {
		return symbol;
	}
	public String getDateTime() {
		return dateTime;
	}
	
}
