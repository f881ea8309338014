/*
 * Shows one chosen service with its image, price, contact address, serving station and booking
 * slot, then either submits the order or passes the details on to an upload screen. Startup reads
 * the service and its first slot from the launching intent and then requests the address list.
 * Finding a default address starts a station lookup, and the end of that lookup enables the next
 * button. Tapping the time row fetches the server date, builds four weeks of weekday dates from it
 * and opens a bottom dialog, where a tapped half-day cell writes into time and ampm. The order
 * request and the upload screen both receive those two fields together with serviceId and
 * addressId.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MedicalServiceApi;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceAddress;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceStation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is the click listener for the page views and for every control in the time dialog,
 * so onClick has to tell them apart by view id.
 */
public class PensionServiceOrderDetailActivity extends BaseActivity implements  View.OnClickListener{

    private Button nextButton;

    private TextView preWeekView;
    private TextView nextWeekView;
    private TextView cancelView;
    private TextView dayView1;
    private TextView dayView2;
    private TextView dayView3;
    private TextView dayView4;
    private TextView dayView5;
    private TextView amView1;
    private TextView amView2;
    private TextView amView3;
    private TextView amView4;
    private TextView amView5;
    private TextView pmView1;
    private TextView pmView2;
    private TextView pmView3;
    private TextView pmView4;
    private TextView pmView5;

    private LinearLayout addressLayout;
    private RelativeLayout orderTimeLayout;

    private TextView nameView;
    private TextView mobileView;
    private TextView stationView;
    private TextView subStationView;
    private TextView serviceNameView;
    private TextView priceView;
    private TextView defaultAddressView;
    private TextView orderTimeView;
    private ImageView imageView;



    /**
     * Assigned only after a successful server-date fetch. The cancel control and selectTime both
     * dismiss it, so neither can work before the time row has been tapped once.
     */
    private Dialog timeDialog;
    /**
     * A new view is inflated on each server-date fetch, and initTimeView rebinds all the day and
     * half-day fields to it.
     */
    private View timePopupView;
    private String serviceId;//服务ID
    private String serviceName;//服务名称
    private String isNeedPhoto;//是否需要上传照片
    private String memo;//备注
    private String fee;//价格

    private String smallImage;//服务图片
    /**
     * Holds the slot as epoch milliseconds in decimal text. It comes first from the intent and is
     * replaced by selectTime, and initData parses it with Long.parseLong.
     */
    private String time;
    /**
     * Either "AM" or "PM". The labels treat any value other than "AM" as afternoon.
     */
    private String ampm;
    /**
     * An empty or null id makes the next button show a toast instead of ordering.
     */
    private String addressId;
    private PensionServiceAddress address;

    private ImageLoader imageLoader;

    /**
     * Maps the keys "1" to "4" to the Monday-to-Friday dates of each bookable week, five per list.
     * buildDateSlots fills it, and refreshTimeView and selectTime read it by weekOffset.
     */
    private HashMap<String,ArrayList<Date>> dateSlots = new HashMap<>();
    /**
     * The server date parsed at midnight. A slot can be chosen only if it is strictly after this,
     * so the server's own day is never bookable.
     */
    private Date minDate;
    /**
     * The week page shown in the dialog, kept between 1 and 4 by the arrow handlers. It is not
     * reset when the dialog is opened again.
     */
    private int weekOffset = 1;


    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        time = getIntent().getStringExtra("time");
        ampm = getIntent().getStringExtra("ampm");
        serviceId = getIntent().getStringExtra("serviceId");
        serviceName = getIntent().getStringExtra("serviceName");
        memo = getIntent().getStringExtra("memo");
        smallImage = getIntent().getStringExtra("smallimg");
        fee = getIntent().getStringExtra("grFee");

        //加载图片
        imageLoader = new ImageLoader(this);
        // This uses views bound in initView, so initView must already have run.
        imageLoader.load(imageView,smallImage);

        isNeedPhoto = getIntent().getStringExtra("isneedphoto");
        serviceNameView.setText(serviceName);
        priceView.setText(fee);
        // For example, time for a Tuesday with ampm "PM" becomes the month-day, the weekday name,
        // and then the afternoon word.
        String orderTimeStr = new SimpleDateFormat("MM-dd  E").format(Long.parseLong(time)) + " " +("AM".equals(ampm)?"上午":"下午");
        orderTimeView.setText(orderTimeStr);
        // Only the exact value "1" sends the user to the upload step. Any other value, including
        // null, submits directly.
        if ("1".equals(isNeedPhoto)){
            nextButton.setText("下一步");
        }else{
            nextButton.setText("确认提交");
        }
        // Nothing else in initData runs a station lookup, so the button waits on this request
        // chain.
        loadDefaultAddress();
    }

    private void fetchServerDate(){
        new MedicalServiceApi().getSystemTime(new RequestCallback<String>(){

            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(PensionServiceOrderDetailActivity.this);
            }

            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                try {
                    // The response must start with a yyyy-MM-dd date. If parsing fails, the catch
                    // below shows a toast and no dialog opens.
                    minDate = new SimpleDateFormat("yyyy-MM-dd").parse(responseString);
                    // These steps must run in this order. refreshTimeView reads dateSlots, which
                    // buildDateSlots fills, and it writes to views that only initTimeView creates.
                    buildDateSlots();
                    initTimeView();
                    refreshTimeView();
                    timeDialog = UiUtils.showBottomMenuDialog(PensionServiceOrderDetailActivity.this, timePopupView);
                }catch (Exception e){
                    UiUtils.showToast(PensionServiceOrderDetailActivity.this, "网络异常，请重试");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(PensionServiceOrderDetailActivity.this);
            }
        });
    }

    /**
     * 获取默认地址
     */
    private void loadDefaultAddress() {
        new MedicalServiceApi().getAddressInfo(new RequestCallback<PensionServiceAddress>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(PensionServiceOrderDetailActivity.this);
            }

            @Override
            public void onListSuccess(List<PensionServiceAddress> addresses) {
                super.onListSuccess(addresses);
                boolean hasDefault = false;
                // The first address whose isdefault is "1" wins. An empty list leaves hasDefault
                // false.
                for (PensionServiceAddress addressItem : addresses) {
                    if ("1".equals(addressItem.isdefault)) {//当前地址为默认地址
                        address = addressItem;
                        addressId = address.id;
                        // The lookup starts before the labels are filled and uses the addressId
                        // set just above.
                        loadStation();
                        hasDefault = true;
                        break;
                    }
                }
                // When there is no default, address and addressId keep their earlier values and
                // the button stays disabled, because no station lookup was started.
                if (hasDefault) {
                    nameView.setText(address.lxr);
                    mobileView.setText(address.lxr_lxdh);
                    defaultAddressView.setText(address.elderaddress);
                } else {
                    defaultAddressView.setText("请选择地址");
                }
            }


            @Override
            public boolean shouldShowError() {
                return false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(PensionServiceOrderDetailActivity.this);
            }
            @Override
            public void onError(Exception e) {
                super.onError(e);
                // The button is re-enabled on failure even though no address or station was
                // loaded. The click handler still checks addressId before ordering.
                nextButton.setEnabled(true);
            }

            @Override
            public void onSuccess(PensionServiceAddress addressResponse) {
                super.onSuccess(addressResponse);
                // Only a null single-object response shows this toast. The list result is handled
                // in onListSuccess.
                if (addressResponse == null) {
                    UiUtils.showToast(PensionServiceOrderDetailActivity.this, "获取地址信息失败,请重新尝试或者点击地址栏添加新地址！");
                }
            }
        });
    }

    /**
     * 加载关联站点
     */
    private void loadStation(){
        new MedicalServiceApi().findStation(serviceId, addressId, new RequestCallback<PensionServiceStation>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(PensionServiceOrderDetailActivity.this);
            }

            @Override
            public void onSuccess(PensionServiceStation station) {
                super.onSuccess(station);
                // This assumes a non-null station, since the fields are read without a check.
                stationView.setText(station.jgname);
                subStationView.setText(station.subname);
            }
            @Override
            public boolean shouldShowError() {
                return false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(PensionServiceOrderDetailActivity.this);
                // The button is enabled in onFinish, so it comes back after the lookup whether or
                // not the lookup succeeded.
                nextButton.setEnabled(true);

            }
        });
    }

    /**
     * 下订单
     */
    private void submitOrder(){
        new MedicalServiceApi().buyService(serviceId, addressId, time, ampm, null, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // The button is disabled for the whole request so that repeated taps cannot send
                // duplicate orders.
                nextButton.setEnabled(false);
                UiUtils.showLoadingDialog(PensionServiceOrderDetailActivity.this);
            }

            @Override
            public boolean shouldShowError() {
                return false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(PensionServiceOrderDetailActivity.this);
                // isSuccess is inherited from RequestCallback. On failure only the button is
                // restored, and no message is shown here.
                if(isSuccess) {
                    Intent intent = new Intent(PensionServiceOrderDetailActivity.this, PensionServiceOrderSuccessActivity.class);
                    startActivity(intent);
                    // RESULT_OK is set before finish so that the screen that launched this one can
                    // react to the completed purchase.
                    setResult(RESULT_OK);
                    finish();
                }else{
                    nextButton.setEnabled(true);
                }
            }
        });

    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_pension_service_order_detail);
        titleBar.setTitle("购买服务");

        addressLayout = (LinearLayout) findViewById(R.id.ll_address);

        nameView = (TextView) findViewById(R.id.txt_name);
        mobileView = (TextView) findViewById(R.id.txt_mobile) ;
        stationView = (TextView) findViewById(R.id.txt_station);
        subStationView = (TextView) findViewById(R.id.txt_sub_station);
        serviceNameView = (TextView) findViewById(R.id.txt_fwnrName);
        priceView = (TextView) findViewById(R.id.txt_dj1);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The button starts disabled until a station lookup finishes or the address request fails.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        defaultAddressView = (TextView) findViewById(R.id.txt_default_address);
        orderTimeLayout = (RelativeLayout) findViewById(R.id.rl_order_time);
        orderTimeLayout.setOnClickListener(this);
        orderTimeView = (TextView) findViewById(R.id.txt_order_time);
        imageView = (ImageView) findViewById(R.id.img_smallimg);
        addressLayout.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request 100 is the upload screen. Its success means the order is done, so the result
            // is passed back up and this screen closes.
            case 100:
                if(resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 101:
                if (resultCode == RESULT_OK){
                    // The button is disabled again while the station for the new address loads.
                    // loadStation's onFinish enables it.
                    nextButton.setEnabled(false);
                    // The picker must return a Serializable PensionServiceAddress under "address".
                    // Only addressId and the labels are updated, and the address field keeps its
                    // old object.
                    PensionServiceAddress selectedAddress = (PensionServiceAddress) data.getSerializableExtra("address");
                    addressId = selectedAddress.id;
                    nameView.setText(selectedAddress.lxr);
                    mobileView.setText(selectedAddress.lxr_lxdh);
                    defaultAddressView.setText(selectedAddress.elderaddress);
                    loadStation();
                }
                break;
            default:

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_next:
                // This gate is the only check before ordering, so a null or empty addressId blocks
                // both the upload path and the direct submit.
                if (!TextUtils.isEmpty(addressId)) {
                    Intent intent = new Intent(PensionServiceOrderDetailActivity.this, PensionServiceUploadActivity.class);
                    // This passes the same values that submitOrder would send, plus the name and
                    // memo for display, and the result comes back as request 100.
                    if ("1".equals(isNeedPhoto)) {

                        intent.putExtra("time", time);
                        intent.putExtra("ampm", ampm);
                        intent.putExtra("serviceId", serviceId);
                        intent.putExtra("addressId", addressId);
                        intent.putExtra("serviceName", serviceName);
                        intent.putExtra("memo",memo);
                        startActivityForResult(intent, 100);
                    }else{
                        submitOrder();
                    }
                }else{
                   UiUtils.showToast(PensionServiceOrderDetailActivity.this, "请选择地址.");
                }


                break;
            case R.id.ll_address:
                Intent intent = new Intent(PensionServiceOrderDetailActivity.this, PensionServiceManageAddressActivity.class);
                // The current id is passed so the picker can receive it, and a selection comes
                // back as request 101.
                intent.putExtra("address_id", addressId);
                startActivityForResult(intent, 101);
                break;
            case R.id.rl_order_time:
                //获取服务器时间
                fetchServerDate();
                break;
            case R.id.txt_preweek:
                // The bounds 1 and 4 match the four keys that buildDateSlots puts into dateSlots.
                if (1 < weekOffset){
                    weekOffset--;
                    refreshTimeView();
                }
                break;
            case R.id.txt_nextweek:
                if (4 > weekOffset){
                    weekOffset++;
                    refreshTimeView();
                }
                break;
            case R.id.txt_cancle:
                timeDialog.dismiss();
                break;
            // The cells are numbered 1 to 5 in the layout and map to list positions 0 to 4 of the
            // current week.
            case R.id.pm1:
                selectTime(0,"PM");
                break;
            case R.id.am1:
                selectTime(0,"AM");
                break;
            case R.id.pm2:
                selectTime(1,"PM");
                break;
            case R.id.am2:
                selectTime(1,"AM");
                break;
            case R.id.pm3:
                selectTime(2,"PM");
                break;
            case R.id.am3:
                selectTime(2,"AM");
                break;
            case R.id.pm4:
                selectTime(3,"PM");
                break;
            case R.id.am4:
                selectTime(3,"AM");
                break;
            case R.id.pm5:
                selectTime(4,"PM");
                break;
            case R.id.am5:
                selectTime(4,"AM");
                break;
            default:
        }
    }
    /**
     * Inflates a new dialog layout and binds the arrows, cancel, five day labels and ten half-day
     * cells, with this activity as the listener for each clickable one. It must run before
     * refreshTimeView on every fetch because the view fields point into this new layout.
     */
    public void initTimeView(){

      timePopupView =  LayoutInflater.from(this).inflate(R.layout.activity_pension_service_time, null);
            preWeekView = (TextView) timePopupView.findViewById(R.id.txt_preweek);
            // These arrow colors last only until refreshTimeView, which fetchServerDate calls
            // right after and which recolors both arrows.
            if (weekOffset == 1){
                preWeekView.setTextColor(getResources().getColor(R.color.dc2));
            }
            preWeekView.setOnClickListener(this);
            nextWeekView = (TextView) timePopupView.findViewById(R.id.txt_nextweek);
            if (weekOffset == 4){
                nextWeekView.setTextColor(getResources().getColor(R.color.dc2));
            }
            nextWeekView.setOnClickListener(this);

            cancelView = (TextView) timePopupView.findViewById(R.id.txt_cancle);
            cancelView.setOnClickListener(this);
            dayView1 = (TextView) timePopupView.findViewById(R.id.txt_day1);
            dayView2 = (TextView) timePopupView.findViewById(R.id.txt_day2);
            dayView3 = (TextView) timePopupView.findViewById(R.id.txt_day3);
            dayView4 = (TextView) timePopupView.findViewById(R.id.txt_day4);
            dayView5 = (TextView) timePopupView.findViewById(R.id.txt_day5);
            amView1 = (TextView) timePopupView.findViewById(R.id.am1);
            amView1.setOnClickListener(this);
            amView2 = (TextView) timePopupView.findViewById(R.id.am2);
            amView2.setOnClickListener(this);
            amView3 = (TextView) timePopupView.findViewById(R.id.am3);
            amView3.setOnClickListener(this);
            amView4 = (TextView) timePopupView.findViewById(R.id.am4);
            amView4.setOnClickListener(this);
            amView5 = (TextView) timePopupView.findViewById(R.id.am5);
            amView5.setOnClickListener(this);
            pmView1 = (TextView) timePopupView.findViewById(R.id.pm1);
            pmView1.setOnClickListener(this);
            pmView2 = (TextView) timePopupView.findViewById(R.id.pm2);
            pmView2.setOnClickListener(this);
            pmView3 = (TextView) timePopupView.findViewById(R.id.pm3);
            pmView3.setOnClickListener(this);
            pmView4 = (TextView) timePopupView.findViewById(R.id.pm4);
            pmView4.setOnClickListener(this);
            pmView5 = (TextView) timePopupView.findViewById(R.id.pm5);
            pmView5.setOnClickListener(this);

    }

    /**
     * Colors the arrows by weekOffset and the five day columns of that week. A column whose date
     * is after minDate gets the tc1 day color and the tc5 half-day color, and any other column is
     * set entirely to tc2. It throws if dateSlots has no list for weekOffset, so buildDateSlots
     * must run first.
     */
    public void refreshTimeView(){
        if (weekOffset == 1){
            preWeekView.setTextColor(getResources().getColor(R.color.tc2));
        }else{
            preWeekView.setTextColor(getResources().getColor(R.color.tc1));
        }
        if (weekOffset == 4){
            nextWeekView.setTextColor(getResources().getColor(R.color.tc2));
        }else{
            nextWeekView.setTextColor(getResources().getColor(R.color.tc1));
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd  E");
        // The day label uses the same pattern as the order time label, without the half-day word.
        dayView1.setText(format.format(dateSlots.get("" + weekOffset).get(0)));
        // after is strict, so the date equal to minDate falls into the tc2 branch just like
        // earlier dates.
        if (dateSlots.get("" + weekOffset).get(0).after(minDate)){
            dayView1.setTextColor(getResources().getColor(R.color.tc1));
            amView1.setTextColor(getResources().getColor(R.color.tc5));
            // For the service named "静脉采血" the afternoon cell is not recolored here, and
            // selectTime also rejects PM for it.
            if (!"静脉采血".equals(serviceName)){
                pmView1.setTextColor(getResources().getColor(R.color.tc5));
            }

        }else{
            // Past or same-day columns get all three views recolored, including the afternoon
            // cell.
            dayView1.setTextColor(getResources().getColor(R.color.tc2));
            amView1.setTextColor(getResources().getColor(R.color.tc2));
            pmView1.setTextColor(getResources().getColor(R.color.tc2));
        }

        dayView2.setText(format.format(dateSlots.get("" + weekOffset).get(1)));
        if (dateSlots.get("" + weekOffset).get(1).after(minDate)){
            dayView2.setTextColor(getResources().getColor(R.color.tc1));
            amView2.setTextColor(getResources().getColor(R.color.tc5));
            if (!"静脉采血".equals(serviceName)){
                pmView2.setTextColor(getResources().getColor(R.color.tc5));
            }

        }else{
            dayView2.setTextColor(getResources().getColor(R.color.tc2));
            amView2.setTextColor(getResources().getColor(R.color.tc2));
            pmView2.setTextColor(getResources().getColor(R.color.tc2));
        }

        dayView3.setText(format.format(dateSlots.get("" + weekOffset).get(2)));
        if (dateSlots.get("" + weekOffset).get(2).after(minDate)) {
            dayView3.setTextColor(getResources().getColor(R.color.tc1));
            amView3.setTextColor(getResources().getColor(R.color.tc5));
            if (!"静脉采血".equals(serviceName)){
                pmView3.setTextColor(getResources().getColor(R.color.tc5));
            }

        }else{
            dayView3.setTextColor(getResources().getColor(R.color.tc2));
            amView3.setTextColor(getResources().getColor(R.color.tc2));
            pmView3.setTextColor(getResources().getColor(R.color.tc2));
        }

        dayView4.setText(format.format(dateSlots.get("" + weekOffset).get(3)));
        if (dateSlots.get("" + weekOffset).get(3).after(minDate)) {
            dayView4.setTextColor(getResources().getColor(R.color.tc1));
            amView4.setTextColor(getResources().getColor(R.color.tc5));
            if (!"静脉采血".equals(serviceName)){
                pmView4.setTextColor(getResources().getColor(R.color.tc5));
            }

        }else{
            dayView4.setTextColor(getResources().getColor(R.color.tc2));
            amView4.setTextColor(getResources().getColor(R.color.tc2));
            pmView4.setTextColor(getResources().getColor(R.color.tc2));
        }

        dayView5.setText(format.format(dateSlots.get("" + weekOffset).get(4)));
        if (dateSlots.get("" + weekOffset).get(4).after(minDate)) {
            dayView5.setTextColor(getResources().getColor(R.color.tc1));
            amView5.setTextColor(getResources().getColor(R.color.tc5));
            if (!"静脉采血".equals(serviceName)){
                pmView5.setTextColor(getResources().getColor(R.color.tc5));
            }

        }else{
            dayView5.setTextColor(getResources().getColor(R.color.tc2));
            amView5.setTextColor(getResources().getColor(R.color.tc2));
            pmView5.setTextColor(getResources().getColor(R.color.tc2));
        }

    }

    /**
     * Finds a starting Monday from minDate and walks forward one day per step, keeping only the
     * weekdays, into four five-day weeks. For example, a Wednesday server date steps back to
     * Tuesday, moves to the Monday before it, and puts that Monday through Friday into week "1".
     * Monday to Wednesday of that week then show as unavailable, and Thursday and Friday can be
     * chosen.
     */
    public void buildDateSlots(){
        Calendar cal = Calendar.getInstance();
        cal.setTime(minDate);
        // Stepping back one day decides the start. If the previous day is Thursday to Saturday,
        // the list starts next Monday, and if it is Sunday to Wednesday, the list starts on the
        // current week's Monday.
        cal.add(Calendar.DATE,-1);//从前一天开始推算
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (Calendar.THURSDAY == dayOfWeek){//星期四时，从下周一开始
            cal.add(Calendar.DATE, 4);
        }else if (Calendar.FRIDAY == dayOfWeek){//星期五时，从下周一开始
            cal.add(Calendar.DATE, 3);
        }else if (Calendar.SATURDAY == dayOfWeek){//星期六时，从下周一开始
            cal.add(Calendar.DATE, 2);
        }else{
            // This moves to the Monday of the calendar's current week. For a Sunday, the result
            // depends on the calendar's first day of week, which comes from the default locale.
            cal.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
        }


        // These are day positions counted from the start Monday (position 1), and each pair marks
        // a Saturday and a Sunday. The loop never reaches 28.
        String[] dayStrings = {"6","7","13","14","20","21","27","28"};
        ArrayList<String> weekendPositions = new ArrayList<>(Arrays.asList(dayStrings));
        ArrayList<Date> slots = new ArrayList<>();
        ArrayList<Date> weekSlots1 = new ArrayList<>();
        ArrayList<Date> weekSlots2 = new ArrayList<>();
        ArrayList<Date> weekSlots3 = new ArrayList<>();
        ArrayList<Date> weekSlots4 = new ArrayList<>();
        // Each pass advances the calendar one day, so i is the 1-based day position. Skipped
        // weekend positions still advance the calendar so that later dates stay aligned.
        for (int i=1;i<28;i++){
            if (weekendPositions.contains(""+i)){
                cal.add(Calendar.DATE, 1);
                continue;
            }
            slots.add(cal.getTime());
            cal.add(Calendar.DATE, 1);
            // Positions 5, 12, 19 and 26 are Fridays. Each one closes a five-date week into its
            // own new list before slots is cleared for the next week.
            if (5 == i){//第一周的服务时间
                weekSlots1.addAll(slots);
                dateSlots.put("1", weekSlots1);
                slots.clear();
            }else if (12 == i){//第二周的服务时间
                weekSlots2.addAll(slots);
                dateSlots.put("2", weekSlots2);
                slots.clear();
            }else if (19 == i){//第三周的服务时间
                weekSlots3.addAll(slots);
                dateSlots.put("3", weekSlots3);
                slots.clear();
            }else if (26 == i){//第四周的服务时间
                weekSlots4.addAll(slots);
                dateSlots.put("4", weekSlots4);
                slots.clear();
            }
        }
    }

    /**
     * Looks up the date in the current week at position 0 to 4 and accepts it only if it passes
     * the service and date checks. It then stores the date and half day and closes the dialog. Any
     * exception, such as a missing week list, leaves the earlier selection unchanged.
     */
    public void selectTime(int position,String ampm){
        try {
            long timeLong = dateSlots.get(""+weekOffset).get(position).getTime();
            // For the service named "静脉采血", only morning cells are accepted.
            if (!("静脉采血".equals(serviceName) && "PM".equals(ampm))) {
                // Dates on or before the server date are ignored silently, and the dialog stays
                // open.
                if (new Date(timeLong).after(minDate)){
                    // The selection is stored as milliseconds in text, the same form that initData
                    // parses and that the order request and upload screen receive.
                    time = "" + timeLong;
                    this.ampm = ampm;
                    String orderTimeStr = new SimpleDateFormat("MM-dd  E").format(timeLong) + " " +("AM".equals(this.ampm)?"上午":"下午");
                    orderTimeView.setText(orderTimeStr);
                    // The dialog is dismissed only after a valid pick. Invalid cells leave it open
                    // so the user can choose again.
                    timeDialog.dismiss();
                }
            }
        }catch (Exception e){}
    }


}
