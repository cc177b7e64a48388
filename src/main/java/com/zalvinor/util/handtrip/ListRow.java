/*
 * Plain holder that pairs a row id and a path with the id of the expense it belongs to, through
 * accessors only.
 */
package com.zalvinor.util.handtrip;

public class ListRow{
	private int id;
	private String path;
	private int expenseId;

	public int getId() {
		return id;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getExpenseId() {
		return expenseId;
	}

	public void setExpenseId(int expenseId) {
		this.expenseId = expenseId;
	}

	public String getPath() {
		return path;
	}
}
