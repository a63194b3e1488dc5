/*
 * Lets the user book an airport pickup: choose a pickup time, enter a flight number, look the
 * flight up, then submit an order. onClick dispatches taps, and the search path calls
 * httpGetFlightInfo. When that lookup succeeds, setZhanshiRl fills the details panel and stores
 * the departure city, arrival city and airport in the shared map. An order is accepted only while
 * that panel is visible, so a lookup must succeed first; editing the flight number or picking a
 * new time hides the panel again and forces a new lookup. httpCommitOrder sends the stored map
 * values and, on success, hands the map and the server reply to EzzyGoJieJiOrderActivity.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dravora.AppConfig;
import com.dravora.Constant;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.entity.AppInitInfoEntity;
import com.dravora.entity.AppInitOrderInfoEntity;
import com.dravora.entity.EzzyGoJieJiFlightEntity;
import com.dravora.entity.EzzyGoOrderEntity;
import com.dravora.service.MainService;
import com.dravora.util.DateUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.KeyBoardUtil;
import com.dravora.util.LogUtil;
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

/**
 * 接机
 *
 */
public class EzzyGoJieJiActivity extends BaseActivity implements View.OnClickListener {

    TextView tipTv;
    TextView moneyTv;
    TextView startCityTv;
    TextView endCityTv;
    TextView startTimeTv;
    TextView startAddressTv;
    TextView endGoAddressTv;
    TextView endTimeTv;
    EditText hangbanEt;
    TextView timeTv;
    ImageView yesIv;         //搜索成功显示
    Button searchBtn;
    Button orderBtn;
    LinearLayout zhanshiRl;         //航班展示详情

    AppInitInfoEntity mAppInitInfoEntity;       //app基本参数
    AppInitOrderInfoEntity mAppInitOrderEntity;
    /**
     * The last values read from the time text and the flight number field. Both the search and
     * order branches of onClick set them, and httpCommitOrder reads them again when it builds the
     * request and the map it passes on.
     */
    String flightNo;
    String time;
    /**
     * Shared between the lookup and the order. setZhanshiRl writes starcity, endcity and airport,
     * and httpCommitOrder reads them for flightInfo and airport. It then adds type, usrcardtime
     * and flightno before passing the whole map to the next screen. The same map is reused for
     * every lookup, so each successful lookup overwrites the earlier keys rather than clearing
     * them.
     */
    Map<String, String> map;
    private ScrollView scrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezzygo_jieji);
        // initVariable must run before initData, which reads both init entities. initView must
        // also run before initData, which attaches listeners to the views found there.
        initVariable();
        initView();
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }


    private void initVariable() {
        // initData reads the nested data fields of both entities directly, so MainService is
        // expected to have them loaded before this screen opens.
        mAppInitInfoEntity = MainService.getInitInfo();
        mAppInitOrderEntity = MainService.getInitOrderInfo();
        map = new HashMap<>();
    }

    private void initView() {
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("说明");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);

        tipTv = (TextView) findViewById(R.id.tips_tv);
        moneyTv = (TextView) findViewById(R.id.tv_jiejie_money);

        startCityTv = (TextView) findViewById(R.id.start_city);
        startTimeTv = (TextView) findViewById(R.id.start_time);
        startAddressTv = (TextView) findViewById(R.id.start_go_address);

        endCityTv = (TextView) findViewById(R.id.end_city);
        endGoAddressTv = (TextView) findViewById(R.id.end_go_address);
        endTimeTv = (TextView) findViewById(R.id.end_time);
        yesIv = (ImageView) findViewById(R.id.iv_yes);
        zhanshiRl = (LinearLayout) findViewById(R.id.zhanshi);

        hangbanEt = (EditText) findViewById(R.id.et_hangban);

        timeTv = (TextView) findViewById(R.id.jieji_time);
        searchBtn = (Button) findViewById(R.id.jieji_serch);
        orderBtn = (Button) findViewById(R.id.ezzygo_order_btn);
        //隐藏键盘
        findViewById(R.id.app_guide_root_ll).setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        hangbanEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("===run=");
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                },150);
            }
        });

    }


    private void initData() {
        tipTv.setText(mAppInitInfoEntity.data.infoMap.jiejiTip);
        moneyTv.setText(mAppInitOrderEntity.data.priceInfo.meet);
        // The field starts with a default time from DateUtil. The search and order branches only
        // check that the text is non-empty, while later code cuts it with substring(0, 10) and
        // substring(0, 16), which assumes at least that many characters, as getTime produces after
        // a pick.
        timeTv.setText(DateUtil.getCurrentDateForJieJi());
        timeTv.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        orderBtn.setOnClickListener(this);
        hangbanEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the flight number invalidates an earlier lookup: with the details
                // panel hidden, the order branch refuses to submit until the search is run again.
                yesIv.setVisibility(View.GONE);
                zhanshiRl.setVisibility(View.GONE);
                searchBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.app_guide_root_ll:
                KeyBoardUtil.hideKeyBoard(EzzyGoJieJiActivity.this);
                break;
            case R.id.ezzygo_order_btn:
                //***************** 1、预约接机
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzygo_jieji_book);
                time = String.valueOf(timeTv.getText());
                flightNo = String.valueOf(hangbanEt.getText());
                if (TextUtils.isEmpty(time)) {
                    showDialogTips("用车时间不能为空");
                } else if (TextUtils.isEmpty(flightNo)) {
                    showDialogTips("航班号不能为空");
                } else {
                    // Panel visibility is the only record that a lookup succeeded, and only the
                    // success branch of httpGetFlightInfo makes it visible. The three checks that
                    // follow are evaluated left to right with short-circuit, so the order is
                    // submitted only when all three return true.
                    if (zhanshiRl.getVisibility() != View.VISIBLE) {
                        showDialogTips("请输入正确的航班");
                    } else {
                        //用户登录判断
                        if (isUserLogin() && isDrivingVerify() && isUserBuyVip()) {
                            httpCommitOrder();
                        }

                    }
                }
                break;
            case R.id.jieji_time:
                //*************用车时间
                goSelectTime();

                break;
            case R.id.jieji_serch:
                //判断input是否为空

                time = String.valueOf(timeTv.getText());
                flightNo = String.valueOf(hangbanEt.getText());
                if (TextUtils.isEmpty(time)) {
                    showDialogTips("用车时间不能为空");
                } else if (TextUtils.isEmpty(flightNo)) {
                    showDialogTips("航班号不能为空");
                    hangbanEt.setFocusable(true);
                } else {
                    //***************** 2、查询航班号
                    KeyBoardUtil.hideKeyBoard(EzzyGoJieJiActivity.this);
                    // Passes the local copies; the parameters of httpGetFlightInfo shadow the
                    // fields of the same names.
                    httpGetFlightInfo(time, flightNo);
                }
                break;
            case R.id.title_right_tv:
                goWebUrl("说明", Constant.HELP_URL_JieJi, true);
                break;
            default:
                break;
        }
    }

    //提交订单
    private void httpCommitOrder() {
        // Both onSuccess and onError close the progress dialog opened here.
        showDialog();
        // flightInfo is built from the map as "departure-arrival", so it holds the cities from the
        // latest successful lookup. expectTime keeps only the first 16 characters, which is the
        // "yyyy-MM-dd HH:mm" part.
        OkGo.post(Constant.HTTP_URL_ORDERSERVER_BUYPROVIDE)
                .tag(this).params("ver", String.valueOf(AppConfig.VERSION_CODE))
                .params("tokenId", getCurrentUser().realmGet$tokenId())
                .params("memberId", getCurrentUser().realmGet$memberId())
                .params("device", AppConfig.DEVICE_TYPE)
                .params("deviceNo", AppConfig.DEVICE_NO)
                .params("deviceModel", AppConfig.DEVICE_MODEL)
                .params("appVersion", String.format("%s,%s", AppConfig.DEVICE_BUILD_VERSION, AppConfig.VERSION_NAME))
                .params("flightInfo", map.get("starcity") + "-" + map.get("endcity"))
                .params("flightNo", flightNo.toUpperCase())
                .params("expectTime", time.substring(0, 16))
                .params("airport", map.get("airport"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("预约请求 :-->" + s);
                        closeDialog();
                        EzzyGoOrderEntity entity = GsonUtil.parseJsonWithGson(s, EzzyGoOrderEntity.class);
                        if (entity != null) {
                            // Only status "10000" proceeds. The map gains the display values the
                            // confirmation screen reads, is passed as a Serializable extra under
                            // "jieji" with the reply under "date", and finish() removes this
                            // screen so going back skips it. Other statuses go to doErrorCode, and
                            // a reply that cannot be parsed shows a data error toast.
                            if ("10000".equals(entity.status)) {
                                Intent intent = new Intent(EzzyGoJieJiActivity.this, EzzyGoJieJiOrderActivity.class);
                                map.put("type", "接机");
                                map.put("usrcardtime", time);
                                map.put("flightno", hangbanEt.getText().toString().toUpperCase());
                                intent.putExtra("jieji", (Serializable) map);
                                intent.putExtra("date", entity);
                                startActivity(intent);
                                finish();
                            } else {
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            showToast(R.string.server_date_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.e(e.toString());
                        super.onError(call, response, e);
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }

    //获取时间
    private void goSelectTime() {
        // 防连续点击
        timeTv.setEnabled(false);
        // The listener writes the picked time in getTime's fixed format, so the later substring
        // cuts see that pattern, and then checks the picked month against the current one.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Picking a new time hides the tick and the flight details and shows the search
                // button, just as editing the flight number does.
                yesIv.setVisibility(View.GONE);
                zhanshiRl.setVisibility(View.GONE);
                searchBtn.setVisibility(View.VISIBLE);
                timeTv.setText(getTime(date));
                // 选中时间与当前时间的年月不同时提示不在服务范围
                String selecttime = getTime(date);
                String nowTime = getNowTime();
                compareTime(selecttime, nowTime);
            }
        }).build();
        Calendar instance = Calendar.getInstance();
        pvTime.setDate(instance);
        pvTime.show();
        timeTv.setEnabled(true);
    }

    /**
     * Takes the date part of each "yyyy-MM-dd HH:mm" string, joins its year and month into one
     * yyyyMM number and subtracts the two. Any nonzero difference shows the out-of-range toast, so
     * only the current calendar month passes. Example: picking the next month within the same year
     * gives 1. Picking January while it is December gives 89, because yyyy01 of the next year
     * minus yyyy12 is 100 + 1 - 12. Both cases show the toast.
     */
    private void compareTime(String selecttime, String nowTime) {
        String[] selectsplit = selecttime.split(" ");
        String[] nowsplit = nowTime.split(" ");
        String select_nyr = selectsplit[0];
        String now_nyr = nowsplit[0];
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        String[] select_split = select_nyr.split("-");
        String[] now_split = now_nyr.split("-");
        int i = 0;
        // Index 0 is the year and index 1 the month; the day at index 2 is not used.
        for (i = 0; i < 2; i++) {
            sb1.append(select_split[i]);
            sb2.append(now_split[i]);
        }
        int sum = Integer.parseInt(sb1.toString()) - Integer.parseInt(sb2.toString());
        if (sum != 0 || sum > 1) {
            showToast("不再服务范围");
        }
    }

    //查询航班号
    private void httpGetFlightInfo(String time, String flightNo) {
        showDialog();
        Map<String, String> params = MyApplication.getHttpDataMap();
        params.put("flightNo", flightNo);
        // dateStr is the first 10 characters, the "yyyy-MM-dd" day, and type is fixed to "MEET"
        // for this pickup lookup.
        params.put("dateStr", time.substring(0, 10));
        params.put("type", "MEET");
        OkGo.get(Constant.HTTP_URL_ORDERSERVER_CHECKFLIGHTNO + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("接机查询信息->" + s);

                        EzzyGoJieJiFlightEntity flightEntity = GsonUtil.parseJsonWithGson(s, EzzyGoJieJiFlightEntity.class);
                        if (flightEntity != null) {
                            // Status "10000" fills and shows the panel and tick and hides the
                            // search button, which unlocks ordering. Any other status hides them,
                            // so an older result cannot be ordered.
                            if ("10000".equals(flightEntity.status)) {
                                setZhanshiRl(flightEntity);
                                searchBtn.setVisibility(View.GONE);
                                yesIv.setVisibility(View.VISIBLE);
                                zhanshiRl.setVisibility(View.VISIBLE);
                                showToast("查询成功");
                            } else {
                                searchBtn.setVisibility(View.VISIBLE);
                                yesIv.setVisibility(View.GONE);
                                zhanshiRl.setVisibility(View.GONE);
                                doErrorCode(flightEntity.status, flightEntity.msg);
                            }
                        } else {
                            showToast(R.string.server_date_error);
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


    private void setZhanshiRl(EzzyGoJieJiFlightEntity flightEntity) {

        // Both city strings are split on single spaces, with index 0 used as the city and index 1
        // as the airport, so each string must contain at least one space. The times keep
        // characters 10 to 15, which for "yyyy-MM-dd HH:mm" is the separating space plus HH:mm.
        String[] qfcity = flightEntity.data.qf_city.split(" ");
        String[] ddcity = flightEntity.data.dd_city.split(" ");
        String qftime = flightEntity.data.qf_time.substring(10, 16);
        String ddtime = flightEntity.data.dd_time.substring(10, 16);

        // httpCommitOrder and the confirmation screen read these three keys back.
        map.put("starcity", qfcity[0]);
        map.put("endcity", ddcity[0]);
        map.put("airport", ddcity[1]);

        // A blank city hides its label. A city string that starts with a space splits into an
        // empty first part and is hidden the same way.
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
        endGoAddressTv.setText(ddcity[1]);
        startTimeTv.setText(qftime);
        endTimeTv.setText(ddtime);
    }

    /**
     * Formats the current time with the same pattern as a picked time, so compareTime can split
     * both strings the same way.
     */
    private String getNowTime() {
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return getTime(curDate);
    }

    private String getTime(Date date) {
        // The fixed 16-character pattern is what the substring(0, 16), substring(0, 10) and
        // compareTime splitting rely on.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }
}
