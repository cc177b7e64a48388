package com.zalvinor.util.handtrip;

/**
 * One country_tab row for the country list: iso, code (names the flag), Korean name, English name
 * and currency symbol.
 */
public class CountryInfo {
    private String iso;
    private String code;
    private String koreanName;
    private String englishName;
    private String symbol;

    public CountryInfo(String iso, String code, String koreanName, String englishName, String symbol) {
        this.iso = iso;
        this.code = code;
        this.koreanName = koreanName;
        this.englishName = englishName;
        this.symbol = symbol;
    }

    public String getCode() {
        return code;
    }

    public String getKoreanName() {
        return koreanName;
    }

    public String getEnglishName() {
        return englishName;
    }
}
