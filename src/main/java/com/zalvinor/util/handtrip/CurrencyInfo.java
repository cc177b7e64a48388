package com.zalvinor.util.handtrip;

/**
 * A simple POJO representing a currency.
 */
public class CurrencyInfo {
    private String currencyName;
    private String countryName;
    private String detail;
    private double rate;
    private String code;
    private boolean selected;

    String getCurrencyName() {
        return currencyName;
    }

    void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * Takes an integer flag: only 1 marks the currency selected, and any other value clears it.
     */
    public void setSelected(int selected) {
        this.selected = selected == 1;
    }

    void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    String getCountryName() {
        return countryName;
    }

    void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    String getDetail() {
        return detail;
    }

    void setDetail(String detail) {
        this.detail = detail;
    }

    double getRate() {
        return rate;
    }

    void setCode(String code) {
        this.code = code;
    }

    String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        // Formats as "country - currency", for example "Japan - Yen".
        return String.format("%s - %s", countryName, currencyName);
    }
}
