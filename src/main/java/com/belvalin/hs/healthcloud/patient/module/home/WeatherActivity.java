/*
 * Shows the weather for the home area: current conditions, air quality, a hint, life indexes and a
 * multi-day forecast list. initView binds the views and pull-to-refresh, and initData picks the
 * city name for the title and creates the WeatherClient. loadWeather then fetches a WeatherInfo;
 * its callback moves between a loading dialog, a no-data or network-error view with retry, and
 * bindWeather. bindWeather also picks a day or night background by passing the sunrise and sunset
 * strings to isDaytime. Weather codes become icons by serving directly as indexes into the two
 * icon tables.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.FitHeightListView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AreaManager;
import com.belvalin.hs.healthcloud.patient.api.WeatherClient;
import com.belvalin.hs.healthcloud.patient.entity.AreaEntity;
import com.belvalin.hs.healthcloud.patient.entity.WeatherInfo;

import java.util.List;

public class WeatherActivity extends BaseActivity {

    /**
     * Small forecast icons, 49 entries for codes 0 to 48. Several codes share one drawable whose
     * name lists the codes it covers; for example index 18 reuses icon_weather_small_5_6_7_18. A
     * code must be a decimal string in that range, since it is parsed and used directly as the
     * index.
     */
    public static int[] WEATHER_ICONS_SMALL = {
            R.mipmap.icon_weather_small_0_1_2_37,
            R.mipmap.icon_weather_small_0_1_2_37,
            R.mipmap.icon_weather_small_0_1_2_37,
            R.mipmap.icon_weather_small_3,
            R.mipmap.icon_weather_small_4_45_47_38_39,
            R.mipmap.icon_weather_small_5_6_7_18,
            R.mipmap.icon_weather_small_5_6_7_18,
            R.mipmap.icon_weather_small_5_6_7_18,
            R.mipmap.icon_weather_small_8,
            R.mipmap.icon_weather_small_9,
            R.mipmap.icon_weather_small_10,
            R.mipmap.icon_weather_small_11_12_40,
            R.mipmap.icon_weather_small_11_12_40,
            R.mipmap.icon_weather_small_13,
            R.mipmap.icon_weather_small_14_42,
            R.mipmap.icon_weather_small_15,
            R.mipmap.icon_weather_small_16_46,
            R.mipmap.icon_weather_small_17,
            R.mipmap.icon_weather_small_5_6_7_18,
            R.mipmap.icon_weather_small_19,
            R.mipmap.icon_weather_small_20,
            R.mipmap.icon_weather_small_21,
            R.mipmap.icon_weather_small_22,
            R.mipmap.icon_weather_small_23_24,
            R.mipmap.icon_weather_small_23_24,
            R.mipmap.icon_weather_small_25,
            R.mipmap.icon_weather_small_26,
            R.mipmap.icon_weather_small_27,
            R.mipmap.icon_weather_small_28,
            R.mipmap.icon_weather_small_29,
            R.mipmap.icon_weather_small_30,
            R.mipmap.icon_weather_small_31,
            R.mipmap.icon_weather_small_32,
            R.mipmap.icon_weather_small_33,
            R.mipmap.icon_weather_small_34,
            R.mipmap.icon_weather_small_35,
            R.mipmap.icon_weather_small_36,
            R.mipmap.icon_weather_small_0_1_2_37,
            R.mipmap.icon_weather_small_4_45_47_38_39,
            R.mipmap.icon_weather_small_4_45_47_38_39,
            R.mipmap.icon_weather_small_11_12_40,
            R.mipmap.icon_weather_small_41_43,
            R.mipmap.icon_weather_small_14_42,
            R.mipmap.icon_weather_small_41_43,
            R.mipmap.icon_weather_small_44,
            R.mipmap.icon_weather_small_4_45_47_38_39,
            R.mipmap.icon_weather_small_16_46,
            R.mipmap.icon_weather_small_4_45_47_38_39,
            R.mipmap.icon_weather_small_48,
    };
    /**
     * Large counterpart used for the current-conditions icon; both tables are indexed by the same
     * code, so entries must stay in the same order for a code to pick matching artwork in both
     * sizes.
     */
    private int[] WEATHER_ICONS_BIG = {
            R.mipmap.icon_weather_big_0_1_2_37,
            R.mipmap.icon_weather_big_0_1_2_37,
            R.mipmap.icon_weather_big_0_1_2_37,
            R.mipmap.icon_weather_big_3,
            R.mipmap.icon_weather_big_4_45_47_38_39,
            R.mipmap.icon_weather_big_5_6_7_18,
            R.mipmap.icon_weather_big_5_6_7_18,
            R.mipmap.icon_weather_big_5_6_7_18,
            R.mipmap.icon_weather_big_8,
            R.mipmap.icon_weather_big_9,
            R.mipmap.icon_weather_big_10,
            R.mipmap.icon_weather_big_11_12_40,
            R.mipmap.icon_weather_big_11_12_40,
            R.mipmap.icon_weather_big_13,
            R.mipmap.icon_weather_big_14_42,
            R.mipmap.icon_weather_big_15,
            R.mipmap.icon_weather_big_16_46,
            R.mipmap.icon_weather_big_17,
            R.mipmap.icon_weather_big_5_6_7_18,
            R.mipmap.icon_weather_big_19,
            R.mipmap.icon_weather_big_20,
            R.mipmap.icon_weather_big_21,
            R.mipmap.icon_weather_big_22,
            R.mipmap.icon_weather_big_23_24,
            R.mipmap.icon_weather_big_23_24,
            R.mipmap.icon_weather_big_25,
            R.mipmap.icon_weather_big_26,
            R.mipmap.icon_weather_big_27,
            R.mipmap.icon_weather_big_28,
            R.mipmap.icon_weather_big_29,
            R.mipmap.icon_weather_big_30,
            R.mipmap.icon_weather_big_31,
            R.mipmap.icon_weather_big_32,
            R.mipmap.icon_weather_big_33,
            R.mipmap.icon_weather_big_34,
            R.mipmap.icon_weather_big_35,
            R.mipmap.icon_weather_big_36,
            R.mipmap.icon_weather_big_0_1_2_37,
            R.mipmap.icon_weather_big_4_45_47_38_39,
            R.mipmap.icon_weather_big_4_45_47_38_39,
            R.mipmap.icon_weather_big_11_12_40,
            R.mipmap.icon_weather_big_41_43,
            R.mipmap.icon_weather_big_14_42,
            R.mipmap.icon_weather_big_41_43,
            R.mipmap.icon_weather_big_44,
            R.mipmap.icon_weather_big_4_45_47_38_39,
            R.mipmap.icon_weather_big_16_46,
            R.mipmap.icon_weather_big_4_45_47_38_39,
            R.mipmap.icon_weather_big_48,
    };
    public static String EXTRA_AREA="area";
    public static String EXTRA_AREA_CODE="areaCode";

    private ScrollView contentScroll;
    private TextView temperatureText;
    private TextView signText;
    private TextView windText;
    private TextView weatherNameText;
    private TextView tempRangeText;
    private ImageView weatherIcon;
    private TextView tip1Text;
    private TextView tipText;
    private RelativeLayout weatherLayout;
    private TextView uvText;
    private TextView dressText;
    private TextView coldText;
    private TextView humidityText;
    private TextView travelText;
    private TextView sportText;
    private TextView aqiNumText;
    private TextView aqiLevelText;
    /**
     * Set from the home area, or a fixed default city name when none is stored; here it only feeds
     * the title bar.
     */
    private String cityName;

    private LinearLayout indexLayout;
    private FitHeightListView forecastList;
    private LinearLayout forecastLayout;
    private PullToRefreshView refreshView;
    private LinearLayout contentLayout;

    /**
     * Created in initData; every load, including pull-to-refresh and retry clicks, goes through
     * it.
     */
    private WeatherClient weatherModel;

    private void bindWeather(WeatherInfo weather){
        //背景
        if(weather.astronomy!=null&&!TextUtils.isEmpty(weather.astronomy.sunrise)&&!TextUtils.isEmpty(weather.astronomy.sunset)){
            // Only the part before the first space of each string is passed on, so anything after
            // a space is ignored.
            String[] rise = weather.astronomy.sunrise.split(" ");
            String[] set = weather.astronomy.sunset.split(" ");
            // Day and night each set three matching backgrounds: the content card, the scroll area
            // and the title bar. Without astronomy data the title bar keeps the colour set in
            // initView.
            if(isDaytime(rise[0],set[0])){
                contentLayout.setBackgroundResource(R.drawable.shape_corners10_bc1);
                contentScroll.setBackgroundResource(R.drawable.weatherday);
                titleBar.setBackgroundResource(R.color.tc5);
            }else{
                contentLayout.setBackgroundResource(R.drawable.shape_corners10_sbc6);
                contentScroll.setBackgroundResource(R.drawable.weathernight);
                titleBar.setBackgroundColor(Color.parseColor("#38397b"));
            }
        }
        //今日预报
        if(weather.today!=null){
            // Concatenating with an empty string turns each field into a String, so setText never
            // receives a number it would treat as a resource id.
            temperatureText.setText(weather.today.current_temperature+"");
            // The wind text is the direction directly followed by the level and a unit character,
            // with no separator.
            windText.setText(weather.today.wind_direction + weather.today.wind_level+"级");
            weatherNameText.setText(weather.today.weather_name+"");
            // With low 12 and high 20 the range reads "12-20°", with the degree sign only after
            // the high value.
            tempRangeText.setText(weather.today.low+"-"
                    +weather.today.high+"°");
            // An empty code keeps the previous icon; a non-empty code must parse as an index into
            // WEATHER_ICONS_BIG.
            if(!TextUtils.isEmpty(weather.today.weather_code)){
                weatherIcon.setImageResource(WEATHER_ICONS_BIG[Integer.parseInt(weather.today.weather_code)]);
            }
        }
        if(weather.aqi!=null){
            aqiNumText.setText(weather.aqi.aqi+"");
            aqiLevelText.setText(weather.aqi.quality+"");
        }
        // The hint has no guard and is written on every bind, even when other sections are absent.
        tipText.setText(weather.hint+"");
        //生活指数
        if(weather.suggestion!=null) {
            // Once suggestion is present, each of its six entries (uv, comf, drsg, trav, flu,
            // sport) must also be non-null, since brf is read from each without a check.
            uvText.setText(weather.suggestion.uv.brf+"");
            humidityText.setText(weather.suggestion.comf.brf+"");
            dressText.setText(weather.suggestion.drsg.brf+"");
            travelText.setText(weather.suggestion.trav.brf+"");
            coldText.setText(weather.suggestion.flu.brf+"");
            sportText.setText(weather.suggestion.sport.brf+"");
        }
        //天气预报
        if(weather.forecast!=null){
            // A new adapter is built on every bind, so a refresh replaces the whole forecast list
            // instead of updating rows.
            ForecastAdapter adapter = new ForecastAdapter(this,weather.forecast);
            forecastList.setAdapter(adapter);
        }
    }

    /**
     * Binds forecast entries to rows of the FitHeightListView and reuses row views through a
     * holder kept in each view's tag.
     */
    class ForecastAdapter extends BaseAdapter{
        private List<WeatherInfo.ForecastBean> forecasts;
        private Context context;

        public ForecastAdapter(Context context, List<WeatherInfo.ForecastBean> forecasts) {
            this.context=context;
            this.forecasts = forecasts;
        }

        public WeatherInfo.ForecastBean getForecast(int position){
            return forecasts.get(position);
        }

        @Override
        public int getCount() {
            return forecasts.size();
        }

        @Override
        public Object getItem(int position) {
            return getForecast(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ForecastViewHolder holder;
            // Views are inflated and looked up only for a new row; a recycled row reuses the
            // holder from its tag and skips the findViewById calls.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_weather_forcast,parent,false);
                holder = new ForecastViewHolder();
                holder.weekdayText = (TextView)convertView.findViewById(R.id.tv_weekday);
                holder.dateText = (TextView)convertView.findViewById(R.id.tv_date);
                holder.forecastWeatherText = (TextView)convertView.findViewById(R.id.tv_weather_name);
                holder.highText = (TextView)convertView.findViewById(R.id.tv_temper_high);
                holder.lowText = (TextView)convertView.findViewById(R.id.tv_temper_low);
                holder.iconImage = (ImageView)convertView.findViewById(R.id.iv_tianqi);
                convertView.setTag(holder);
            }else{
                holder = (ForecastViewHolder)convertView.getTag();
            }
            WeatherInfo.ForecastBean forecast = forecasts.get(position);
            // A null forecast, or an empty weather code, leaves a recycled row's old text or icon
            // in place.
            if(forecast!=null){
                holder.weekdayText.setText(forecast.weekday + "");
                holder.dateText.setText(forecast.date+"");
                holder.forecastWeatherText.setText(forecast.weather_name+"");
                // Both temperatures get a degree sign, so high 20 and low 12 show as "20°" and
                // "12°".
                holder.highText.setText(forecast.high+"°");
                holder.lowText.setText(forecast.low+"°");
                if(!TextUtils.isEmpty(forecast.weather_code)){
                    holder.iconImage.setImageResource(WEATHER_ICONS_SMALL[Integer.parseInt(forecast.weather_code)]);
                }
            }
            return convertView;
        }

        class ForecastViewHolder {
            private TextView weekdayText;
            private TextView dateText;
            private TextView forecastWeatherText;
            private TextView highText;
            private TextView lowText;
            private ImageView iconImage;
        }
    }

    /**
     * The sunrise and sunset are given as "h:mm". Both bounds are strict. For example, with sunrise
     * "6:10" and sunset "6:30" (treated as 18:30), the current time 12:00 gives true, while 06:10
     * exactly and 18:30 exactly give false.
     */
    private boolean isDaytime(String sunrise,String sunset){
        // The current time must start with hour and minute separated by a colon; only the first
        // two colon-separated fields are read.
        String[] now = IdCardUtils.getCurrentTime().split(":");
        int nowHour = Integer.parseInt(now[0]);
        int nowMinute = Integer.parseInt(now[1]);
        int riseHour = Integer.parseInt(sunrise.split(":")[0]);
        int riseMinute = Integer.parseInt(sunrise.split(":")[1]);
        // sunset hour is given on a 12-hour clock
        int setHour = Integer.parseInt(sunset.split(":")[0]) + 12;
        int setMinute = Integer.parseInt(sunset.split(":")[1]);
        // Each bound compares hour first, then minute. Example: sunrise "5:50" and sunset "7:05"
        // give setHour 19. At 19:04 the minute 4 is below 5, so it is day; 19:05 and 5:50 are both
        // night.
        if((nowHour>riseHour||(nowHour==riseHour&&nowMinute>riseMinute))&&(nowHour<setHour||(nowHour==setHour&&nowMinute<setMinute))){
            return true;
        }else{
            return false;
        }
    }

    private void loadWeather(){
        weatherModel.requestWeather(new RequestCallback<WeatherInfo>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is shown at the start of every request, including
                // pull-to-refresh and retry loads.
                UiUtils.showLoadingDialog(WeatherActivity.this);
            }

            @Override
            public void onSuccess(WeatherInfo weatherInfo) {
                super.onSuccess(weatherInfo);
                // contentLayout becomes visible and restoreContent runs on refreshView before the
                // null check, so the data and no-data paths start from the same state.
                contentLayout.setVisibility(View.VISIBLE);
                UiUtils.dismissLoadingDialog(WeatherActivity.this);
                UiUtils.restoreContent(refreshView);
                if(weatherInfo==null){
                    // A null result shows a no-data view whose click starts loadWeather again.
                    UiUtils.showNoData(refreshView, "暂无数据", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadWeather();
                        }
                    });
                }else{
                    bindWeather(weatherInfo);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Only an ApiException passes its message to the error view; any other failure
                // passes an empty message.
                String errorMsg = e instanceof ApiException ? e.getMessage() : "";
                UiUtils.showNetworkError(refreshView, errorMsg, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadWeather();
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog is dismissed here as well as in onSuccess. Both header and footer
                // indicators are stopped and load-more is switched off again, keeping the screen
                // header-refresh only.
                UiUtils.dismissLoadingDialog(WeatherActivity.this);
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                refreshView.setLoadMoreEnable(false);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        AreaEntity area = AreaManager.getInstance().getHomeArea();
        // A fixed default city name is used when no home area is stored; requestWeather takes no
        // area, so this choice only affects the title.
        if(area!=null){
            cityName = area.name;
        }else{
            cityName = "上海市";
        }
        titleBar.setTitle(cityName);
        // loadWeather calls requestWeather on weatherModel, so the client is created right before
        // the first load.
        weatherModel = new WeatherClient();
        loadWeather();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_weather);
        // Initial title bar colour; bindWeather replaces it with a day or night colour once
        // astronomy data arrives.
        titleBar.setBackgroundResource(R.color.bc6);
        contentScroll = (ScrollView)findViewById(R.id.scrollview);
        temperatureText = (TextView)findViewById(R.id.tv_temperature);
        signText = (TextView)findViewById(R.id.sign);
        windText = (TextView)findViewById(R.id.tv_fengli);
        weatherNameText = (TextView)findViewById(R.id.tv_tianqi);
        tempRangeText = (TextView)findViewById(R.id.tv_wendu);
        aqiNumText = (TextView)findViewById(R.id.tv_zhiliang_num);
        aqiLevelText = (TextView)findViewById(R.id.tv_zhiliang_zhishu);
        weatherIcon = (ImageView)findViewById(R.id.iv_weather);
        tip1Text = (TextView)findViewById(R.id.tv_tip1);
        tipText = (TextView)findViewById(R.id.tv_tip);
        weatherLayout = (RelativeLayout)findViewById(R.id.rl_tianqi);
        uvText = (TextView)findViewById(R.id.tv_ziwaixian);
        dressText = (TextView)findViewById(R.id.tv_chuanyi);
        coldText = (TextView)findViewById(R.id.tv_ganmao);
        humidityText = (TextView)findViewById(R.id.tv_shushidu);
        travelText = (TextView)findViewById(R.id.tv_lvyou);
        sportText = (TextView)findViewById(R.id.tv_yundong);
        indexLayout = (LinearLayout)findViewById(R.id.ll_zhishu);
        forecastList = (FitHeightListView)findViewById(R.id.lv_forecast);
        forecastLayout = (LinearLayout)findViewById(R.id.ll_yubao);
        refreshView = (PullToRefreshView)findViewById(R.id.pull_view);
        contentLayout = (LinearLayout)findViewById(R.id.ll_content);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadWeather();
            }
        });
        // Load-more is disabled, and the footer listener only completes the footer at once, so a
        // footer pull never leaves a spinner running.
        refreshView.setLoadMoreEnable(false);
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                refreshView.onFooterRefreshComplete();
            }
        });
    }

}
