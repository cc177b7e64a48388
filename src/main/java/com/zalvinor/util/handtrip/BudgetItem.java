package com.zalvinor.util.handtrip;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BudgetItem {
	private double budget;
	private int projectId;
	private String currency;
	private Date date;
	private String unit;
	private String label;
	private String source;
	private String memo;
	private double credit;
	private double refund;
	private double income;
	private double outflow;
	private double fee;
	private double expense;

	private SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public double getBudget() {
		return budget;
	}

	public void setBudget(double budget) {
		this.budget = budget;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getCredit() {
		return outflow;
	}

	public void setCredit(double credit) {
		this.outflow = credit;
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

	public void setLabel(String label) {
		this.label = label;
	}

	public double getIncome() {
		return credit;
	}

	public void setIncome(double income) {
		this.credit = income;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public double getOutflow() {
		return income;
	}

	public void setOutflow(double outflow) {
		this.income = outflow;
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
			date = dateFormatter.parse(strDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public double getBalance() {
		return credit - income;
	}

	public void setExpense(double expense) {
		this.expense = expense;
	}

	public int getBudgetPercent() {
		return (budget > 0 ? 1 : 0) * 100;
	}

	public double getExpense() {
		return expense;
	}

	public int getProjectId() {
		return projectId;
	}

	public int getExpensePercent() {
		if (expense == 0)
			return 0;
		if (budget == 0 && expense > 0)
			return 100;

		return (int) ((expense / budget) * 100);
	}

	public double getRemaining() {
		return budget - expense;
	}

	public int getBalancePercent() {
		if (budget == 0)
			return 0;
		return 100 - getExpensePercent();
	}

	public String getCurrency() {
		return currency;
	}

	public String getUnit() {
		return unit;
	}

	public String getLabel() {
		return label;
	}

	public String getSource() {
		return source;
	}

	public String getMemo() {
		return memo;
	}

	public Date getDate() {
		return date;
	}
}
