package com.zalvinor.util.handtrip;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One expense row, or a header row that groups rows by date in the list.
 */
public class ExpenseItem {
    private int rowId;
    private String name;
    private String description;
    private double unitPrice;
    private double quantity;
    private Date date;
    /**
     * Format for date and displayDate, in the default time zone. Each instance owns its formatter
     * because SimpleDateFormat keeps mutable parse state.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private int categoryIndex;
    private String memo;
    private String category;
    private int itemId;
    private int sortOrder;
    private boolean header;
    private int photoCount;
    private String displayDate;

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An unparsable string is only logged and leaves date unchanged.
     */
    public void setDate(String dateString) {
        try {
            date = dateFormatter.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMemo(String memo) {
        // Collapses doubled single quotes, so "it''s" becomes "it's".
        this.memo = memo.replaceAll("''", "'");
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setDisplayDateFromEpoch(int epoch) {
        // epoch is in seconds. The 1000L makes the multiply long, because int × 1000 overflows
        // past about 2.1 million seconds.
        this.displayDate = dateFormatter.format(new Date(epoch * 1000L));
    }

    public void setDescriptionText(String description) {
        // Collapses doubled single quotes like setMemo.
        this.description = description.replaceAll("''", "'");
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getRowId() {
        return rowId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public String getMemo() {
        return memo;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String formatDate() {
        return dateFormatter.format(date);
    }

    public Date getDate() {
        return date;
    }

    public String getCategory() {
        return category;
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
