/*
 * Holds one budget's amounts, currency unit and symbol, text fields and date. From budget and
 * expense it derives the remaining money and whole-number percentages shown on the budget cards.
 * getBalance works on income and outflow instead and does not depend on the budget figures.
 */
package com.zalvinor.util.handtrip;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BudgetItem {
	private double budget;
	private int budgetId;
	private String symbol;
	private Date date;
	private String unit;
	private String countryCode;
	private String title;
	private String memo;
	private double income;
	private double refund;
	private double outflow;
	private double rate;
	private double fee;
	private double expense;

	/**
	 * Each item has its own formatter, and parseDate expects text in exactly this pattern.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public double getBudget() {
		return budget;
	}

	public void setBudget(double budget) {
		this.budget = budget;
	}

	public void setBudgetId(int budgetId) {
		this.budgetId = budgetId;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getRefund() {
		return refund;
	}

	public void setRefund(double refund) {
		this.refund = refund;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public double getIncome() {
		return income;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getOutflow() {
		return outflow;
	}

	public void setOutflow(double outflow) {
		this.outflow = outflow;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public void parseDate(String strDate) {
		try {
			// On unreadable text the stack trace is printed and date keeps its previous value.
			date = dateFormatter.parse(strDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public double getBalance() {
		return income - outflow;
	}

	public void setExpense(double expense) {
		this.expense = expense;
	}

	public int getBudgetPercent() {
		// Returns 100 for any positive budget and 0 otherwise; no ratio is taken.
		return (budget > 0 ? 1 : 0) * 100;
	}

	public double getExpense() {
		return expense;
	}

	public int getBudgetId() {
		return budgetId;
	}

	public int getExpensePercent() {
		if (expense == 0)
			return 0;
		if (budget == 0 && expense > 0)
			return 100;

		// Truncated toward zero: budget 200 with expense 50 gives 25, and with expense 250 gives
		// 125, so overspending goes above 100.
		return (int) ((expense / budget) * 100);
	}

	public double getRemaining() {
		// Negative when expense exceeds budget.
		return budget - expense;
	}

	public int getBalancePercent() {
		if (budget == 0)
			return 0;
		// Budget 200 with expense 50 gives 75; overspending to 250 gives -25.
		return 100 - getExpensePercent();
	}

	public String getSymbol() {
		return symbol;
	}

	public String getUnit() {
		return unit;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getTitle() {
		return title;
	}

	public String getMemo() {
		return memo;
	}

	public Date getDate() {
		return date;
	}
}
