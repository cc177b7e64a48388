package com.zalvinor.util.handtrip;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One trip (project_tab row). The country name is stored in the memo column; start and end are
 * kept both as the stored "yyyy-MM-dd HH:mm:ss" strings and as Dates.
 */
public class Project {
    private int projectId;
    private String title;
    private String country;
    private String countryCode;
    private String countryCurrency;
    private String startDatetime;
    private String endDatetime;
    private Date startDate;
    private Date endDate;
    private String amountText;
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCurrency() {
        return countryCurrency;
    }

    public void setCountryCurrency(String countryCurrency) {
        this.countryCurrency = countryCurrency;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * An unparsable string is only logged and leaves the date unchanged.
     */
    public void setStartDate(String startDate) {
        try {
            this.startDate = dateFormatter.parse(startDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        try {
            this.endDate = dateFormatter.parse(endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The trip's total as shown on its card, e.g. "1,200 ₩".
     */
    public String getAmountText() {
        return amountText;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }
}
