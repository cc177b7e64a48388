/*
 * Holds a category's label, icon, index and color in mutable fields; setters are public but
 * getters are package-private, so only this package can read the values back.
 */
package com.zalvinor.util.handtrip;

public class Category {
	private String label;
	private int icon;
	private int index;
	private int color;
	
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
	public void setIcon(int icon) {
		this.icon = icon;
	}
	int getIcon() {
		return icon;
	}
	public void setColor(int color) {
		this.color = color;
	}
	int getColor() {
		return color;
	}
}
