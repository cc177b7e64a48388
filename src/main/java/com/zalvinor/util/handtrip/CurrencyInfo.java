package com.zalvinor.util.handtrip;

/**
 * A simple POJO representing a currency.
 */
public class CurrencyInfo {
    private String countryName;
    private String iso;
    private String symbol;
    private double rate;
    private String code;
    private boolean manualRate;

    String getCountryName() {
        return countryName;
    }

    void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * Takes the manual_update flag: only 1 marks the rate as set by hand, any other value clears it.
     */
    public void setManualRate(int manualRate) {
        this.manualRate = manualRate == 1;
    }

    void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    String getIso() {
        return iso;
    }

    void setIso(String iso) {
        this.iso = iso;
    }

    String getSymbol() {
        return symbol;
    }

    void setSymbol(String symbol) {
        this.symbol = symbol;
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

    public boolean isManualRate() {
        return manualRate;
    }

    @Override
    public String toString() {
        // Formats as "iso - country", for example "JPY - Japan".
        return String.format("%s - %s", iso, countryName);
    }
}
