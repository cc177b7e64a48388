/*
 * Holds one expense row as plain fields, which ItemListAdapter reads to draw a list row. The
 * recorded date is parsed from and formatted back to "yyyy-MM-dd HH:mm:ss". The display date is a
 * separate string that can be set directly or derived from epoch seconds. The header flag marks
 * rows drawn as date headers.
 */
package com.zalvinor.util.handtrip;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExpenseItem {
    private int rowId;
    private String unit;
    private String memo;
    private double rate;
    private double price;
    private Date date;
    /**
     * One formatter instance serves setDate, formatDate and setDisplayDateFromEpoch.
     * SimpleDateFormat is not thread-safe, so one item should not be formatted from several
     * threads at once.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private int categoryIndex;
    private String title;
    private String symbol;
    private int checkoutType;
    private int projectId;
    private boolean header;
    private int photoCount;
    private String displayDate;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCheckoutType() {
        return checkoutType;
    }

    public void setCheckoutType(int checkoutType) {
        this.checkoutType = checkoutType;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * A string that doesn't match the pattern, or a null one, only prints the exception. The date
     * then keeps its previous value, which is null for a new item.
     */
    public void setDate(String dateString) {
        try {
            date = dateFormatter.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        // Collapses each doubled single quote into one, so "it''s" becomes "it's". A null title
        // throws.
        this.title = title.replaceAll("''", "'");
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setDisplayDateFromEpoch(int epoch) {
        // epoch is in seconds. Multiplying by 1000L widens to long before the product, so large
        // values don't overflow int. For example, 86400 becomes 86400000 ms, one day after
        // 1970-01-01 UTC, formatted in the default time zone.
        this.displayDate = dateFormatter.format(new Date(epoch * 1000L));
    }

    public void setMemo(String memo) {
        // Collapses doubled single quotes like setTitle.
        this.memo = memo.replaceAll("''", "'");
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getRowId() {
        return rowId;
    }

    public String getUnit() {
        return unit;
    }

    public String getMemo() {
        return memo;
    }

    public double getRate() {
        return rate;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public String getTitle() {
        return title;
    }

    public int getProjectId() {
        return projectId;
    }

    /**
     * Uses the same pattern as setDate, so a parsed string formats back to the same text.
     */
    public String formatDate() {
        return dateFormatter.format(date);
    }

    public Date getDate() {
        return date;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public String getDisplayDate() {
        return displayDate;
    }

}
