/*
 * Books an early-morning car delivery: an address, a time slot and an optional note, sent as one
 * order. The last used time, address name and coordinates are read from shared preferences at
 * start. They are written back only after the server accepts an order. The address comes from
 * EzzyGoLocationActivity through onActivityResult. Moving the wheel updates currentTimePos and
 * recomputes whether the slot falls this morning or tomorrow morning. Pressing the order button
 * checks login, driving verification and VIP purchase in turn, then posts the order. On success it
 * opens EzzyGoSongCheOrderActivity with the parsed order and closes this screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravora.AppConfig;
import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.AppInitInfoEntity;
import com.dravora.entity.AppInitOrderInfoEntity;
import com.dravora.entity.EzzyGoOrderEntity;
import com.dravora.service.MainService;
import com.dravora.util.DateUtil;
import com.dravora.util.EmojiUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.KeyBoardUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.SharedPrefUtil;
import com.dravora.util.StringUtil;
import com.dravora.util.UmengConfigUtil;
import com.dravora.view.WheelView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class EzzyGoSongCheActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These keys store the values read in initVariable, written only after a successful booking.
     * The coordinates are kept as strings.
     */
    public static final String SP_KEY_ADDRESS_NAME = "addressName";
    public static final String SP_KEY_ADDRESS_LAT = "latitude";
    public static final String SP_KEY_ADDRESS_LNG = "longitude";
    public static final String SP_KEY_ADDRESS_TIME = "addressTime";

    EditText    jianyiEt;
    TextView    moneyTv;
    TextView    tipTv;
    TextView    useAddressTv;
    TextView    scTimetv;
    ImageView   gpsImageIv;

    RelativeLayout addressRl;
    Button commitBtn;

    WheelView wheelview;
    AppInitInfoEntity mAppInitInfoEntity;
    AppInitOrderInfoEntity mAppInitOrderEntity;

    List<String> items;
    String initTime;
    /**
     * startWheelViewPos is set by getTimeDatas when the saved time matches a slot. currentTimePos
     * is assigned only by the wheel's change callback and starts at 0.
     */
    int startWheelViewPos = 0;
    int currentTimePos;
    String addressName;
    String latitude;
    String longitude;

    //true代表当前日期 false代表当前日期的下一天
    private boolean isToday = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezzygo_zaosongche);
        initVariable();
        initView();
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }


    private void initVariable() {
        mAppInitInfoEntity = MainService.getInitInfo();
        mAppInitOrderEntity = MainService.getInitOrderInfo();

        // The default "7:30" is an entry of the generated slot list, so a first run opens the
        // wheel on that slot.
        initTime = SharedPrefUtil.getString(this, SP_KEY_ADDRESS_TIME, "7:30");
        addressName = SharedPrefUtil.getString(this, SP_KEY_ADDRESS_NAME, "");
        latitude = SharedPrefUtil.getString(this, SP_KEY_ADDRESS_LAT, "");
        longitude = SharedPrefUtil.getString(this, SP_KEY_ADDRESS_LNG, "");

    }

    private void initView() {
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("说明");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);

        tipTv = (TextView) findViewById(R.id.tips_tv);
        useAddressTv = (TextView) findViewById(R.id.use_address_tv);
        moneyTv = (TextView) findViewById(R.id.tv_money2);
        commitBtn = (Button) findViewById(R.id.ezzygo_order_btn);
        gpsImageIv = (ImageView) findViewById(R.id.layout21_iv);
        addressRl = (RelativeLayout) findViewById(R.id.rl_address);
        wheelview = (WheelView) findViewById(R.id.wheelview4);
        jianyiEt = (EditText) findViewById(R.id.z_jianyi);
        scTimetv = (TextView) findViewById(R.id.tv_sc_time);

        // Both init entities are read from MainService in initVariable and dereferenced here
        // without null checks, so they must already be loaded when this screen opens.
        tipTv.setText(mAppInitInfoEntity.data.infoMap.songcheTip);
        moneyTv.setText(mAppInitOrderEntity.data.priceInfo.go);
        useAddressTv.setText(addressName);

        addressRl.setOnClickListener(this);
        useAddressTv.setOnClickListener(this);
        gpsImageIv.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        findViewById(R.id.app_guide_root_ll).setOnClickListener(this);
        jianyiEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Index of the character just before the cursor. Only that character is checked,
                // index 0 included.
                int start = jianyiEt.getSelectionStart() - 1;
                if (start >= 0 && EmojiUtil.isEmojiCharacter(editable.charAt(start))) {
                    Editable edit = jianyiEt.getText();
                    edit.delete(start, start + 1);
                }
            }
        });
    }

    private void initData() {
        // getTimeDatas must run before selectIndex because it is what sets startWheelViewPos. The
        // selectable range spans the whole list, 0 to 36.
        items = getTimeDatas(initTime);
        wheelview.setItems(items);
        wheelview.setMinSelectableIndex(0);
        wheelview.setMaxSelectableIndex(items.size() - 1);
        wheelview.selectIndex(startWheelViewPos);
        wheelview.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemChanged(WheelView wheelView, int position) {
                // The position is kept so that the order button and the saved preference both use
                // the slot last shown on the wheel.
                currentTimePos = position;
                setWheelTimeTv(items.get(currentTimePos));
            }

            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {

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
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzygo_morning_book);
                // Each check stops the booking when it returns false, and the order is only posted
                // once all three pass.
                if (!isUserLogin()) return;
                if (!isDrivingVerify()) return;
                if (!isUserBuyVip()) return;

                // If the address was never chosen, the preference defaults are sent: empty strings
                // for the name and both coordinates.
                httpCommitOrder(String.valueOf(jianyiEt.getText()), addressName, longitude, latitude, items.get(currentTimePos));
                break;

            case R.id.use_address_tv:
            case R.id.rl_address:
            case R.id.layout21_iv:
                // The result comes back in onActivityResult. That method does not check the
                // request code 101.
                goActivityForResult(EzzyGoLocationActivity.class, 101);
                break;

            case R.id.title_right_tv:
                goWebUrl("说明", Constant.HELP_URL_SongChe,true);
                break;
        }
    }

    private void httpCommitOrder(String advice, final String addressName, final String longitude, final String latitude, final String time) {
        showDialog();
        // expectTime gets a leading zero, so the slot "7:30" is sent as "07:30" and "0:00" as
        // "00:00".
        OkGo.post(Constant.HTTP_BUY_ORDERSERVER_ZAOSONGCHE)
                .tag(this)
                .params("ver", String.valueOf(AppConfig.VERSION_CODE))
                .params("tokenId", getCurrentUser().realmGet$tokenId())
                .params("memberId", getCurrentUser().realmGet$memberId())
                .params("device", AppConfig.DEVICE_TYPE)
                .params("deviceNo", AppConfig.DEVICE_NO)
                .params("deviceModel", AppConfig.DEVICE_MODEL)
                .params("appVersion", String.format("%s,%s", AppConfig.DEVICE_BUILD_VERSION, AppConfig.VERSION_NAME))
                .params("position", addressName)
                .params("longitude", longitude)
                .params("latitude", latitude)
                .params("advice", advice)
                .params("expectTime", String.format("0%s", time))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("早送车 -->" + body);
                        EzzyGoOrderEntity entity = GsonUtil.parseJsonWithGson(body, EzzyGoOrderEntity.class);
                        if (entity == null) {
                            showToast(R.string.server_date_error);
                            return;
                        }
                        // Only status "10000" saves the preferences and moves on. Any other status
                        // goes to doErrorCode with the server message.
                        if ("10000".equals(entity.status)) {//成功
                            //保存
                            SharedPrefUtil.saveString(mContext, SP_KEY_ADDRESS_TIME, items.get(currentTimePos));
                            SharedPrefUtil.saveString(mContext, SP_KEY_ADDRESS_NAME, String.valueOf(addressName));
                            SharedPrefUtil.saveString(mContext, SP_KEY_ADDRESS_LAT, String.valueOf(latitude));
                            SharedPrefUtil.saveString(mContext, SP_KEY_ADDRESS_LNG, String.valueOf(longitude));

                            Intent intent = new Intent(EzzyGoSongCheActivity.this, EzzyGoSongCheOrderActivity.class);
                            // isToday is the value from the last setWheelTimeTv call. It starts as
                            // true if the wheel never reported a change.
                            intent.putExtra("date", entity);
                            intent.putExtra("addressName", addressName);
                            intent.putExtra("time", time);
                            intent.putExtra("isToday", isToday);
                            startActivity(intent);
                            finish();
                        } else {//返回错误码
                            doErrorCode(entity.status, entity.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK with data replaces the address. A tip without a point gives the default 0
        // for both coordinates, which String.valueOf turns into "0.0".
        if (resultCode == RESULT_OK && data != null) {
            addressName = data.getStringExtra("name");
            latitude = String.valueOf(data.getDoubleExtra("latitude", 0));
            longitude = String.valueOf(data.getDoubleExtra("longitude", 0));
            useAddressTv.setText(StringUtil.getNotNullStr(addressName));
        }
    }

    //本地时间
    private List<String> getTimeDatas(String sourceTime) {
        // Slots run from 0:00 in 15-minute steps and stop at 9:00, giving 37 entries. For example,
        // "7:30" is i=7, j=2, so it sits at index 7*4+2 = 30.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 4; j++) {
                String min = "";
                // Only the j=0 minute value is below 10, so each hour's first slot is written as
                // "00" and the others as "15", "30" and "45".
                if (j * 15 < 10) {
                    min += "0";
                }
                min += j * 15;
                String item = String.format("%d:%s", i, min);
                // If no slot matches the saved time, startWheelViewPos stays at its previous
                // value, which is 0 on a fresh activity.
                if (sourceTime.equals(item))
                    startWheelViewPos = i * 4 + j;
                items.add(String.format("%d:%s", i, min));
                // The loop returns right after adding "9:00", so the slots 9:15 to 9:45 are never
                // added.
                if (i == 9) return items;
            }
        }


        return items;
    }

    private void setWheelTimeTv(String time) {

        String ezzygoEndTime = mAppInitInfoEntity.data.params.ezzygoEndTime;
        // The cut-off must be four digits such as "0800". An empty value or one of any other
        // length falls back to "0800".
        if (TextUtils.isEmpty(ezzygoEndTime) || ezzygoEndTime.length() != 4)
            ezzygoEndTime = "0800";

        StringBuilder sb = new StringBuilder(ezzygoEndTime);
        // Inserting a colon after the hour turns "0800" into "08:00", so it has the same "H:mm"
        // style of text as the slot it is compared with.
        sb.insert(2, ":");

        // Both the cut-off and the chosen slot are placed on the same date from
        // getCurrentDateForZaoSongChe_, so only their times differ in the comparison.
        String serverDate = String.format("%s %s", DateUtil.getCurrentDateForZaoSongChe_(), sb.toString());
        String localDate = String.format("%s %s", DateUtil.getCurrentDateForZaoSongChe_(), time);
        String nowTime = DateUtil.getCurrentDateForJieJi();
        // Compares the chosen time today, the current time and today's cut-off. A result of 0
        // marks the delivery for tomorrow morning and 1 for this morning; any other result leaves
        // the label and isToday unchanged.
        switch (DateUtil.compareDate_(localDate, nowTime, serverDate)) {
            case 0:
                scTimetv.setText("明早" + time);
                isToday = false;
                break;
            case 1:
                scTimetv.setText("今早" + time);
                isToday = true;
                break;
        }
    }
}
