package com.amap.api.services.help;

/**
 * Stand-in for AMap's InputtipsQuery (com.amap.api:search): a keyword, a city, and whether the
 * tips must lie in that city.
 */
public class InputtipsQuery {
    final String keyword;
    final String city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
