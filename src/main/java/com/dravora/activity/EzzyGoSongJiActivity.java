/*
 * Lets the user book an airport trip: choose a pickup place and time, look up a flight number,
 * then send the booking and open the order screen. The place and its coordinates start from values
 * saved in SharedPreferences by the last successful booking, and the location screen can replace
 * them. mMap gathers each booking field across these steps (place, coordinates, time, flight
 * number, airport and both cities) and is handed whole to EzzyGoSongJiOrderActivity. Booking is
 * refused until a flight query has succeeded for exactly the text now in the flight field, which
 * isFlightNo and flightNo track together.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dravora.AppConfig;
import com.dravora.Constant;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.entity.AppInitInfoEntity;
import com.dravora.entity.AppInitOrderInfoEntity;
import com.dravora.entity.EzzyGoOrderEntity;
import com.dravora.entity.EzzyGoSongJiFlightEntity;
import com.dravora.service.MainService;
import com.dravora.util.DateUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.KeyBoardUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.SharedPrefUtil;
import com.dravora.util.UmengConfigUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class EzzyGoSongJiActivity extends BaseActivity implements View.OnClickListener {
    ScrollView scrollView;
    TextView tipTv;                  //接送机提示信息
    TextView usecartTimeTv;                  //用车时间
    ImageView titleLeftBackIv;              //title left back
    TextView headTitleTv;                   //title
    TextView editGoTv;                  //出发地
    EditText flightEt;                  //航班号
    Button queryBtn;                  //查询按钮
    TextView startCityTv;                  //起飞城市
    TextView startAddressTv;                  //起飞地址
    TextView startTimeTv;                  //起飞时间
    TextView endCityTv;                  //落地城市
    TextView endAddressTv;                  //落地地址
    TextView endTimeTv;                  //落地时间
    RelativeLayout flightDetailRl;                  //航班信息
    TextView moneyTv;                  //金额
    Button yuyueBtn;                  //预约按钮
    RelativeLayout zaosongjiRl;                  //弹出窗选择日期栏
    ImageView gpsaddressIv;
    /**
     * Supplies the tip text here and, through mAppInitOrderEntity, the price; initView reads
     * data.infoMap and data.priceInfo without null checks, so MainService must already hold both.
     */
    AppInitInfoEntity mAppInitInfoEntity;
    AppInitOrderInfoEntity mAppInitOrderEntity;
    /**
     * The flight field's text when the last query was sent; booking compares the field against it,
     * so editing the number after a query blocks booking until it is queried again.
     */
    String flightNo;                    // 航班号
    /**
     * Keys are filled at different steps: addressName/latitude/longitude from prefs or the
     * location screen, time at query and booking, airport/qfcity/ddcity from setViewData, flightNo
     * at booking.
     */
    Map<String, String> mMap;                //Map
    /**
     * True only after a query answered status "10000"; a failed query or a newly picked time sets
     * it back to false.
     */
    boolean isFlightNo;                 // 判断是否是航班号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezzygo_songji);
        // Must run before initView, which writes into mMap and reads both init entities.
        initVariable();
        initView();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        mAppInitInfoEntity = MainService.getInitInfo();
        mAppInitOrderEntity = MainService.getInitOrderInfo();
        mMap = new HashMap<>();
    }

    private void initView() {
        TextView title_right_tv = (TextView)findViewById(R.id.title_right_tv);
        title_right_tv.setText("说明");
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        tipTv = (TextView) findViewById(R.id.tips_tv);
        titleLeftBackIv = (ImageView) findViewById(R.id.title_left_back);
        headTitleTv = (TextView) findViewById(R.id.view_header_title);
        usecartTimeTv = (TextView) findViewById(R.id.usecart_time);
        editGoTv = (TextView) findViewById(R.id.edit_go);
        flightEt = (EditText) findViewById(R.id.et_flight);
        queryBtn = (Button) findViewById(R.id.bt_query);
        startCityTv = (TextView) findViewById(R.id.s_start_city);
        startAddressTv = (TextView) findViewById(R.id.s_start_address);
        startTimeTv = (TextView) findViewById(R.id.s_start_time);
        endCityTv = (TextView) findViewById(R.id.s_end_city);
        endAddressTv = (TextView) findViewById(R.id.s_end_address);
        endTimeTv = (TextView) findViewById(R.id.s_end_time);
        flightDetailRl = (RelativeLayout) findViewById(R.id.rl_flight_detail);
        moneyTv = (TextView) findViewById(R.id.tv_money_songji);
        yuyueBtn = (Button) findViewById(R.id.ezzygo_order_btn);
        zaosongjiRl = (RelativeLayout) findViewById(R.id.rl_zaosongji);
        gpsaddressIv = (ImageView) findViewById(R.id.gps_address);
        findViewById(R.id.app_guide_root_ll).setOnClickListener(this);
        // With nothing saved these are empty strings, so the booking check rejects the empty place
        // until one is chosen.
        editGoTv.setText(SharedPrefUtil.getString(this, "song_addressName", ""));
        mMap.put("addressName", SharedPrefUtil.getString(this, "song_addressName", ""));
        mMap.put("latitude", SharedPrefUtil.getString(this, "song_latitude", ""));
        mMap.put("longitude", SharedPrefUtil.getString(this, "song_longitude", ""));
        tipTv.setText(mAppInitInfoEntity.data.infoMap.songjiTip);
        moneyTv.setText(mAppInitOrderEntity.data.priceInfo.pick);
        // Only attaches the picker's click listener; the initial time is set just below.
        selectTime();
        // httpFlight takes the first 16 characters of this text, so the value shown must be at
        // least that long.
        String nowTime = DateUtil.getCurrentDateForJieJi();
        usecartTimeTv.setText(nowTime);
        editGoTv.setOnClickListener(this);
        zaosongjiRl.setOnClickListener(this);
        queryBtn.setOnClickListener(this);
        gpsaddressIv.setOnClickListener(this);
        yuyueBtn.setOnClickListener(this);
        flightEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 输入航班号弹出键盘时，scrollView需要滑动页面，因此执行以下方法
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("===run=");
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 150);
            }
        });
    }

    private void selectTime() {
        usecartTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are disabled while the picker is built and shown, then enabled again.
                usecartTimeTv.setEnabled(false);
                TimePickerView pvTime = new TimePickerView.Builder(EzzyGoSongJiActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The flight was queried for the time shown before, so it is queried again.
                        isFlightNo = false;
                        usecartTimeTv.setText(getTime(date));
                    }
                }).build();
                // The picker opens on the current moment, not on the time already shown.
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
                usecartTimeTv.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_guide_root_ll:
                KeyBoardUtil.hideKeyBoard(this);
                break;
            case R.id.ezzygo_order_btn:
                //调用服务器预定，成功后进入订单确认界面
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzygo_songji_book);
                // The checks run in order and only the first failure is shown. The last check
                // means a successful query of the flight number in the field must come before
                // booking.
                if (TextUtils.isEmpty(String.valueOf(usecartTimeTv.getText()))) {
                    showDialogTips("时间不能为空");
                } else if (TextUtils.isEmpty(String.valueOf(editGoTv.getText()))) {
                    showDialogTips("用车地点不能为空");
                } else if (TextUtils.isEmpty(String.valueOf(flightEt.getText()))) {
                    showDialogTips("航班号不能为空");
                } else if (!isFlightNo || !flightEt.getText().toString().equals(flightNo)) {
                    showDialogTips("请输入正确航班");
                } else {
                    flightNo = flightEt.getText().toString();
                    mMap.put("time", usecartTimeTv.getText().toString());
                    // Only the copy in mMap is upper-cased; flightNo stays as typed so the
                    // comparison above keeps matching the field.
                    mMap.put("flightNo", flightNo.toUpperCase());
                    // These BaseActivity checks run left to right and stop at the first false; the
                    // order is sent only when all three pass.
                    if (isUserLogin() && isDrivingVerify() && isUserBuyVip()) {
                        httpCommitOrder();
                    }
                }
                break;
            case R.id.rl_zaosongji:
            case R.id.gps_address:
            case R.id.edit_go:
                // The three views open the same location screen; request code 100 is not checked
                // in onActivityResult.
                goActivityForResult(EzzyGoLocationActivity.class, 100);
                break;
            case R.id.bt_query:
                // Also stored here, though booking overwrites it with the time shown at that
                // moment.
                mMap.put("time", usecartTimeTv.getText().toString());
                flightNo = flightEt.getText().toString();
                httpFlight();
                break;
            case R.id.title_right_tv:
                goWebUrl("说明", Constant.HELP_URL_SongJi, true);
                break;
        }
    }

    /**
     * 调用服务器预定
     */
    private void httpCommitOrder() {
        showDialog();
        // airport, qfcity and ddcity exist in mMap only after setViewData ran, which the booking
        // path ensures through isFlightNo; flightInfo joins the cities as "departure-arrival".
        OkGo.post(Constant.HTTP_URL_ORDERSERVER_EZZGO_SONGJI)//接送机 预约
                .tag(this)
                .params("ver", String.valueOf(AppConfig.VERSION_CODE))
                .params("tokenId", getCurrentUser().realmGet$tokenId())
                .params("memberId", getCurrentUser().realmGet$memberId())
                .params("device", AppConfig.DEVICE_TYPE)
                .params("deviceNo", AppConfig.DEVICE_NO)
                .params("deviceModel", AppConfig.DEVICE_MODEL)
                .params("appVersion", String.format("%s,%s", AppConfig.DEVICE_BUILD_VERSION, AppConfig.VERSION_NAME))
                .params("flightNo", mMap.get("flightNo").toUpperCase())
                .params("expectTime", mMap.get("time"))
                .params("latitude", mMap.get("latitude"))             // 纬度
                .params("longitude", mMap.get("longitude"))         // 经度
                .params("position", mMap.get("addressName"))       // 地点名称
                .params("airport", mMap.get("airport"))
                .params("flightInfo", mMap.get("qfcity") + "-" + mMap.get("ddcity"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("s -->" + s);
                        closeDialog();
                        // A body that does not parse gives null and only a toast.
                        EzzyGoOrderEntity entity = GsonUtil.parseJsonWithGson(s, EzzyGoOrderEntity.class);
                        if (entity != null) {
                            // "10000" marks success. The address is saved so it is prefilled next
                            // time, and this screen finishes so Back does not return to the form.
                            if ("10000".equals(entity.status)) {
                                SharedPrefUtil.saveString(EzzyGoSongJiActivity.this, "song_addressName", mMap.get("addressName"));
                                SharedPrefUtil.saveString(EzzyGoSongJiActivity.this, "song_latitude", mMap.get("latitude"));
                                SharedPrefUtil.saveString(EzzyGoSongJiActivity.this, "song_longitude", mMap.get("longitude"));
                                Intent intent = new Intent(EzzyGoSongJiActivity.this, EzzyGoSongJiOrderActivity.class);
                                intent.putExtra("data", entity);
                                intent.putExtra("song", (Serializable) mMap);
                                startActivity(intent);
                                finish();
                            } else {
                                // Any other status is passed with its message to BaseActivity's
                                // shared error handling.
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            showToast("获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        closeDialog();
                        // Network or HTTP failure closes the progress dialog and shows the
                        // no-network tip.
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }

    /**
     * 调用服务器查询航班信息
     */
    private void httpFlight() {
        showDialog();
        // Map from MyApplication; the three keys below overwrite whatever values it holds under
        // them.
        Map<String, String> httpDataMap = MyApplication.getHttpDataMap();
        // Keeps the "yyyy-MM-dd HH:mm" part; text shorter than 16 characters throws here.
        String dateStr = usecartTimeTv.getText().toString().substring(0, 16);
        httpDataMap.put("dateStr", dateStr);          // 日期
        httpDataMap.put("flightNo", flightNo);          // 航班号
        httpDataMap.put("type", "PICK");           // 服务类型
        OkGo.get(Constant.HTTP_URL_ORDERSERVER_CHECKFLIGHTNO + HttpUtil.getParams(httpDataMap))//航班信息查询
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        EzzyGoSongJiFlightEntity songFlightEntity = GsonUtil.parseJsonWithGson(s, EzzyGoSongJiFlightEntity.class);
                        if (songFlightEntity != null) {
                            if ("10000".equals(songFlightEntity.status)) {
                                flightDetailRl.setVisibility(View.VISIBLE);
                                isFlightNo = true;
                                // Fills mMap with airport and cities, which the booking request
                                // needs.
                                setViewData(songFlightEntity);
                            } else {
                                flightDetailRl.setVisibility(View.GONE);
                                // A rejected flight hides the details and blocks booking until a
                                // query succeeds.
                                isFlightNo = false;
                                doErrorCode(songFlightEntity.status, songFlightEntity.msg);
                            }
                        } else {
                            // On a body that does not parse, isFlightNo and the details panel keep
                            // their previous state.
                            showToast("获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }

    /**
     * 查询 航班信息
     *
     * @param songFlightEntity 航班信息
     */
    private void setViewData(EzzyGoSongJiFlightEntity songFlightEntity) {
        String qf_city = songFlightEntity.data.qf_city;
        String dd_city = songFlightEntity.data.dd_city;
        String qf_time = songFlightEntity.data.qf_time;
        String dd_time = songFlightEntity.data.dd_time;

        // Each city field is split on single spaces into city then airport, e.g. "CityA AirportA"
        // gives ["CityA", "AirportA"]; fewer than two parts throws at the index 1 reads below.
        String[] qfcity = qf_city.split(" ");
        String[] ddcity = dd_city.split(" ");
        // The airport sent with the booking is taken from the departure side only.
        mMap.put("airport", qfcity[1]);
        mMap.put("qfcity", qfcity[0]);
        mMap.put("ddcity", ddcity[0]);

        // For "yyyy-MM-dd HH:mm", characters 10 to 15 are the space and "HH:mm", so the shown time
        // keeps a leading space; shorter strings throw.
        String qftime = qf_time.substring(10, 16);
        String ddtime = dd_time.substring(10, 16);

        // An empty city name hides its label instead of showing a blank one.
        if (TextUtils.isEmpty(qfcity[0])) {
            startCityTv.setVisibility(View.GONE);
        } else {
            startCityTv.setText(qfcity[0]);
            startCityTv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ddcity[0])) {
            endCityTv.setVisibility(View.GONE);
        } else {
            endCityTv.setText(ddcity[0]);
            endCityTv.setVisibility(View.VISIBLE);
        }

        startAddressTv.setText(qfcity[1]);
        endAddressTv.setText(ddcity[1]);
        startTimeTv.setText(qftime);
        endTimeTv.setText(ddtime);
    }

    /**
     * 将Date转换为yyyy-MM-dd HH:mm格式的字符串
     *
     * @param date 时间
     * @return 字符串
     */
    private String getTime(Date date) {
        // The output is always 16 characters long, which the substring in httpFlight relies on.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result carrying data replaces the place.
        if (resultCode == RESULT_OK && null != data) {
            String addressName = data.getStringExtra("name");
            // Missing coordinates default to 0 and are stored as "0.0".
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            editGoTv.setText(addressName);
            mMap.put("addressName", addressName);
            mMap.put("latitude", String.valueOf(latitude));
            mMap.put("longitude", String.valueOf(longitude));
        }
    }
}
