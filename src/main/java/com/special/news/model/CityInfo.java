/*
 * Holds a city id and name, filled by ResponseHeader from the response's extra JSON.
 */
package com.special.news.model;

public class CityInfo {
    private String cityId;
    private String cityName;

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
