/*
 * Holds one weather reading; every field, including temperature and air quality index, is stored
 * as a String.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * Describe:
 * 天气对象
 */

public class HomeWeather {

    public String code;
    public String name;
    public String aqi;
    public String hint;
    public String current_temperature;
    public String weather_name;
    public String weather_code;


}
