/*
 * Models weather data as nested public-field holders: a top-level code and hint, an air-quality
 * pair, eight advice categories, a district name, a forecast list, today's conditions and sunrise
 * and sunset times. Every leaf value is a String, including temperatures and the aqi figure, so
 * callers parse numbers themselves. The eight suggestion classes share one txt and brf shape but
 * are separate types with no common supertype, so one cannot stand in for another. Nothing here
 * validates or converts values; each class only holds what is assigned to it.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class WeatherInfo {

    /**
     * code : 1
     * aqi : {"aqi":"96.000000","quality":"良"}
     * suggestion : {"air":{"txt":"气象条件适宜","brf":"适宜"},"drsg":{"txt":"天气舒适增减一件衣服即可","brf":"舒适"},"flu":{"txt":"较易发生感冒，温湿交替，注意增减衣服，预防感冒。","brf":"较易发"},"comf":{"txt":"部分时间人们会感到比较舒适，这样的天气很适宜旅游。","brf":"较舒适"},"cw":{"txt":"天气条件适宜洗车","brf":"适宜"},"sport":{"txt":"天气不错，坚持锻炼。也需要多喝水哦，不宜进行太激烈的运动。","brf":"适宜"},"trav":{"txt":"温度适宜，风力适中，最适合旅游，尽情享受大自然吧。","brf":"适宜"},"uv":{"txt":"辐射一般，可以外出，建议涂擦SPF高于15、PA+的防晒护肤品。","brf":"中等"}}
     * name : 未央区
     * forecast : [{"date":"","weekday":"周二","high":"34","low":"9","weather_code":"01","weather_name":"晴"},{"date":"2016-10-19","weekday":"周三","high":"31","low":"9","weather_code":"01","weather_name":"晴"},{"date":"2016-10-20","weekday":"周四","high":"29","low":"17","weather_code":"00","weather_name":"多云"},{"date":"2016-10-21","weekday":"周五","high":"30","low":"12","weather_code":"00","weather_name":"多云"}]
     * today : {"high":"34","low":"9","weather_name":"晴","weather_code":"01","wind_direction":"北风","current_temperature":"9","wind_level":"1级转微风"}
     * astronomy : {"sunrise":"07:08","sunset":"18:07"}
     */

    public String code;
    public String hint;
    /**
     * aqi : 96.000000
     * quality : 良
     */

    public AqiBean aqi;
    /**
     * air : {"txt":"气象条件适宜","brf":"适宜"}
     * drsg : {"txt":"天气舒适增减一件衣服即可","brf":"舒适"}
     * flu : {"txt":"较易发生感冒，温湿交替，注意增减衣服，预防感冒。","brf":"较易发"}
     * comf : {"txt":"部分时间人们会感到比较舒适，这样的天气很适宜旅游。","brf":"较舒适"}
     * cw : {"txt":"天气条件适宜洗车","brf":"适宜"}
     * sport : {"txt":"天气不错，坚持锻炼。也需要多喝水哦，不宜进行太激烈的运动。","brf":"适宜"}
     * trav : {"txt":"温度适宜，风力适中，最适合旅游，尽情享受大自然吧。","brf":"适宜"}
     * uv : {"txt":"辐射一般，可以外出，建议涂擦SPF高于15、PA+的防晒护肤品。","brf":"中等"}
     */

    public SuggestionBean suggestion;
    public String name;
    /**
     * date :
     * weekday : 周二
     * high : 34
     * low : 9
     * weather_code : 01
     * weather_name : 晴
     */

    public List<ForecastBean> forecast;
    /**
     * high : 34
     * low : 9
     * weather_name : 晴
     * weather_code : 01
     * wind_direction : 北风
     * current_temperature : 9
     * wind_level : 1级转微风
     */

    public TodayBean today;
    /**
     * sunrise : 07:08
     * sunset : 18:07
     */

    public AstronomyBean astronomy;

    /**
     * aqi is text such as "96.000000", so turning it into a whole number needs a decimal parse
     * first rather than an integer parse.
     */
    public static class AqiBean {
        public String aqi;
        public String quality;
    }

    /**
     * Each of the eight advice fields pairs a long text (txt) with a short label (brf), matching
     * the sample in the comment above.
     */
    public static class SuggestionBean {
        /**
         * txt : 气象条件适宜
         * brf : 适宜
         */

        public AirBean air;
        /**
         * txt : 天气舒适增减一件衣服即可
         * brf : 舒适
         */

        public DrsgBean drsg;
        /**
         * txt : 较易发生感冒，温湿交替，注意增减衣服，预防感冒。
         * brf : 较易发
         */

        public FluBean flu;
        /**
         * txt : 部分时间人们会感到比较舒适，这样的天气很适宜旅游。
         * brf : 较舒适
         */

        public ComfBean comf;
        /**
         * txt : 天气条件适宜洗车
         * brf : 适宜
         */

        public CwBean cw;
        /**
         * txt : 天气不错，坚持锻炼。也需要多喝水哦，不宜进行太激烈的运动。
         * brf : 适宜
         */

        public SportBean sport;
        /**
         * txt : 温度适宜，风力适中，最适合旅游，尽情享受大自然吧。
         * brf : 适宜
         */

        public TravBean trav;
        /**
         * txt : 辐射一般，可以外出，建议涂擦SPF高于15、PA+的防晒护肤品。
         * brf : 中等
         */

        public UvBean uv;

        /**
         * These eight nested classes are identical in shape, so code that treats them alike must
         * handle each type separately.
         */
        public static class AirBean {
            public String txt;
            public String brf;
        }

        public static class DrsgBean {
            public String txt;
            public String brf;
        }

        public static class FluBean {
            public String txt;
            public String brf;
        }

        public static class ComfBean {
            public String txt;
            public String brf;
        }

        public static class CwBean {
            public String txt;
            public String brf;
        }

        public static class SportBean {
            public String txt;
            public String brf;
        }

        public static class TravBean {
            public String txt;
            public String brf;
        }

        public static class UvBean {
            public String txt;
            public String brf;
        }
    }

    /**
     * date can be empty, as the sample's first entry shows, while weekday is filled in every
     * sample entry.
     */
    public static class ForecastBean {
        public String date;
        public String weekday;
        /**
         * high and low are strings like "34" and "9"; comparing them as strings would rank "9"
         * above "34", so parse them before ordering.
         */
        public String high;
        public String low;
        public String weather_code;
        public String weather_name;
    }

    /**
     * Holds today's range plus the current temperature and wind; weather_code uses the same
     * two-character strings as the forecast entries, such as "01" and "00".
     */
    public static class TodayBean {
        public String high;
        public String low;
        public String weather_name;
        public String weather_code;
        public String wind_direction;
        public String current_temperature;
        public String wind_level;
    }

    /**
     * Times are strings such as "07:08" and "18:07"; parse them before comparing or computing a
     * duration.
     */
    public static class AstronomyBean {
        public String sunrise;
        public String sunset;
    }
}
