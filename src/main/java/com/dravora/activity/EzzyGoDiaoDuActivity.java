/*
 * Shows the dispatch status of one vehicle-provision order, named by the "id" intent extra, and
 * lets the user cancel it, pay for it or book the vehicle. onCreate reads the id, binds the views
 * and fetches the order detail. The parsed response is kept in entity, which the cancel, pay and
 * book handlers all read. Booking posts an order-create request; if the server reports an
 * unfinished order, the order id comes from that response or from a follow-up init-info request,
 * and a dialog is shown for it. An OK activity result with a matching request code sends a
 * broadcast and fetches the detail again.
 */
package com.dravora.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravora.AppConfig;
import com.dravora.Constant;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.adapter.EzzyGoDiaoDuAdapter;
import com.dravora.amap.LocationEntity;
import com.dravora.entity.AppInitOrderInfoEntity;
import com.dravora.entity.BaseEntity;
import com.dravora.entity.EzzyGoDiaoDuEntity;
import com.dravora.entity.VehicleOrderEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.SharedPrefUtil;
import com.dravora.util.UmengConfigUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.view.dialog.CommonDialogUtil;

import ezy.ui.layout.LoadingLayout;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * EzzyGo调度中
 */
public class EzzyGoDiaoDuActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    ImageView image1, image2, image3;
    LinearLayout imageLayout;
    Button cancelBtn, payBtn, useCarBtn;
    TextView titleTv, codeTv;
    LoadingLayout loadingLayout;

    String orderId;//订单ID
    /**
     * Overwritten by every detail fetch. While it is null (before the first response, or after one
     * that did not parse) the cancel and pay handlers show an error toast instead of acting, and
     * booking shows its own message.
     */
    EzzyGoDiaoDuEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezzygo_diaodu);
        // initVariable must run before httpGetData because the request sends orderId. initView
        // must also run first because the response callbacks write into the views and
        // loadingLayout.
        initVariable();
        initView();
        httpGetData();
        //带动画的 转场
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        // If the extra is absent, orderId stays null and is still put into the request parameters.
        orderId = getIntent().getStringExtra("id");

    }

    private void initView() {
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        // bt1, bt2 and bt3 are the same ids that onClick switches on to pick cancel, pay or book.
        cancelBtn = (Button) findViewById(R.id.bt1);
        payBtn = (Button) findViewById(R.id.bt2);
        useCarBtn = (Button) findViewById(R.id.bt3);
        imageLayout = (LinearLayout) findViewById(R.id.layout1);
        recyclerView = (RecyclerView) findViewById(R.id.ezzy_go_diao_du_recycler_view);
        titleTv = (TextView) findViewById(R.id.tv1);
        codeTv = (TextView) findViewById(R.id.tv2);
        cancelBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        useCarBtn.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list's size does not depend on its contents, so RecyclerView can skip re-measuring
        // itself when items change.
        recyclerView.setHasFixedSize(true);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the whole detail fetch again and replaces the previous adapter and
                // button states.
                httpGetData();
            }
        });
    }

    //请求数据
    private void httpGetData() {
        // Starts from the common parameters returned by getHttpDataMap and adds the order id.
        // HttpUtil.getParams turns them into the query string appended to the GET URL.
        Map<String, String> params = getHttpDataMap();
        params.put("id", orderId);
        OkGo.get(Constant.HTTP_URL_ORDERSERVER_PROVIDER + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("获取EzzyGo调度详情 -->" + s);
                        entity = GsonUtil.parseJsonWithGson(s, EzzyGoDiaoDuEntity.class);
                        if (entity != null) {
                            // Every request in this activity treats the status string "10000" as
                            // success. Any other status goes to the error branch.
                            if ("10000".equals(entity.status)) {
                                //设置标题文字
                                if ("MEET".equals(entity.data.provideVehicleOrder.type)) {
                                    titleTv.setText("接机调度状态");
                                } else if ("PICK".equals(entity.data.provideVehicleOrder.type)) {
                                    titleTv.setText("送机调度状态");
                                } else {
                                    titleTv.setText("早送车调度状态");
                                }
                                // The format adds a space after the prefix, so a code of "A1"
                                // shows as "订单号: A1".
                                codeTv.setText(String.format("订单号:%s", " " + entity.data.provideVehicleOrder.code));
                                //设置按钮状态
                                if (entity.data.provideVehicleOrder.status.equals("01006001")) {
                                    payBtn.setVisibility(View.VISIBLE);
                                    useCarBtn.setVisibility(View.GONE);
                                } else if (entity.data.provideVehicleOrder.status.equals("01006004")) {
                                    payBtn.setVisibility(View.GONE);
                                    useCarBtn.setVisibility(View.VISIBLE);
                                } else {
                                    payBtn.setVisibility(View.GONE);
                                    useCarBtn.setVisibility(View.GONE);
                                }
                                // The photos appear only in the same 01006004 state that shows
                                // useCarBtn; in every other state the whole image row is hidden.
                                if (entity.data.provideVehicleOrder.status.equals("01006004")) {
                                    //设置图片显示
                                    Glide.with(EzzyGoDiaoDuActivity.this).load(entity.data.provideVehicleOrder.imgUrl).into(image1);
                                    Glide.with(EzzyGoDiaoDuActivity.this).load(entity.data.provideVehicleOrder.imgUrl2).into(image2);
                                    Glide.with(EzzyGoDiaoDuActivity.this).load(entity.data.provideVehicleOrder.imgUrl3).into(image3);
                                    imageLayout.setVisibility(View.VISIBLE);
                                } else {
                                    imageLayout.setVisibility(View.GONE);
                                }
                                // Each successful load builds a new adapter over the whole data
                                // object, replacing the previous one.
                                recyclerView.setAdapter(new EzzyGoDiaoDuAdapter(entity.data, EzzyGoDiaoDuActivity.this));
                                loadingLayout.showContent();
                            } else {
                                // doErrorCode receives the server status and message first. The
                                // same message then becomes the loading layout's error text, so
                                // the retry view shows why it failed.
                                doErrorCode(entity.status, entity.msg);
                                loadingLayout.setErrorText(entity.msg);
                                loadingLayout.showError();
                            }
                        } else {
                            // A response that did not parse leaves entity null, so the action
                            // buttons fall back to their error toasts.
                            showToast(R.string.server_date_error);
                            loadingLayout.setErrorText(getString(R.string.server_date_error));
                            loadingLayout.showError();
                        }
                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Transport failures show the no-network text both in the retry view and
                        // as a toast.
                        loadingLayout.setErrorText(getString(R.string.http_no_net_tip));
                        loadingLayout.showError();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e(" onError -->" + e.toString());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the three action buttons are registered with this listener, so other ids never
        // reach this switch.
        switch (v.getId()) {
            case R.id.bt1:
                //取消订单
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.morning_cancel);
                goCancleOrder();
                break;
            case R.id.bt2:
                //支付订单
                goPayOrder();
                break;
            case R.id.bt3:
                //订车
                goOrderCar();
                break;
        }
    }

    //取消订单
    private void goCancleOrder() {
        // Cancelling needs the order id from the detail response, so nothing is sent before a
        // response has been parsed.
        if (entity == null) {
            showToast(R.string.server_date_error);
        } else {
            // The second listener sends the cancel request. The first one only records an
            // analytics event and leaves the order as it is.
            CommonDialogUtil.showNoTitleDialog(EzzyGoDiaoDuActivity.this, "车辆开始调度后取消订单不会退还服务费,是否取消订单?", "保留", "取消订单", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengConfigUtil.doEvent(mContext, UmengConfigUtil.morning_cancel_no);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengConfigUtil.doEvent(mContext, UmengConfigUtil.morning_cancel_yes);
                    showDialog();
                    Map<String, String> map = getHttpDataMap();
                    // Sends the id from the detail response, not the orderId extra that was used
                    // to fetch it.
                    map.put("id", entity.data.provideVehicleOrder.id);
                    OkGo.get(Constant.HTTP_URL_ORDERSERVER_QUXIAO_ORDER + HttpUtil.getParams(map)).tag(this).execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // The progress dialog is closed before parsing, so it goes away
                            // whatever the outcome.
                            closeDialog();
                            LogUtil.e("取消状态:" + s);
                            BaseEntity baseEntity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                            if (baseEntity != null) {
                                if ("10000".equals(baseEntity.status)) {
                                    // The activity finishes only when the user dismisses the
                                    // success dialog, not as soon as the response arrives.
                                    CommonDialogUtil.showNoTitleDialog(EzzyGoDiaoDuActivity.this, "取消成功", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                                } else {
                                    doErrorCode(baseEntity.status, baseEntity.msg);
                                }
                            } else {
                                showToast(R.string.server_date_error);
                            }


                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            LogUtil.e("错误信息-->" + response);
                            // Network failure closes the progress dialog and shows the no-network
                            // toast before the superclass callback runs.
                            closeDialog();
                            showToast(R.string.http_no_net_tip);
                            super.onError(call, response, e);
                        }
                    });
                }
            });
        }
    }

    //去支付订单
    private void goPayOrder() {
        if (entity == null) {
            showToast(R.string.server_date_error);
        } else {
            // Pays the order's actAmount under its code. The literal 01008006 passed here is the
            // same string that onActivityResult checks the returned request code against.
            goPay(entity.data.provideVehicleOrder.actAmount, entity.data.provideVehicleOrder.code, "01008006", orderId);
        }
    }

    //订车
    private void goOrderCar() {

        // Booking needs the user's current position from the application object. Without it,
        // nothing is sent.
        LocationEntity mLocationEntity = MyApplication.getContext().getLocationEntity();
        if (mLocationEntity == null) {
            showToast("数据出错，请稍后重试");
            return;
        }
        // The vehicle's latitude and longitude must both be non-empty, because they form
        // vehicleStartLl below.
        if (entity == null || entity.data == null || TextUtils.isEmpty(entity.data.provideVehicleOrder.latitude) || TextUtils.isEmpty(entity.data.provideVehicleOrder.longitude)) {
            showToast("车辆位置信息出错，请稍后重试");
            return;
        }
        // Every path through the callbacks below closes this dialog. The only exception is the
        // unfinished-order case without an order id, which hands the open dialog to
        // httpGetMyOrderInfo, and that method closes it in both its success and error callbacks.
        showDialog();
        OkGo.post(Constant.HTTP_URL_ORDER_CREATE)
                .tag(this)
                .params("ver", String.valueOf(AppConfig.VERSION_CODE))
                .params("tokenId", getCurrentUser().realmGet$tokenId())
                .params("memberId", getCurrentUser().realmGet$memberId())
                .params("device", AppConfig.DEVICE_TYPE)
                .params("deviceNo", AppConfig.DEVICE_NO)//设备号
                .params("deviceModel", AppConfig.DEVICE_MODEL)//	设备型号
                .params("appVersion", String.format("%s,%s", AppConfig.DEVICE_BUILD_VERSION, AppConfig.VERSION_NAME))
                .params("vehicleId", entity.data.provideVehicleOrder.vehicleId)//车辆ID
                .params("userStartLl", mLocationEntity.longitude + "," + mLocationEntity.latitude)//	开始 经度,纬度
                .params("userPosition", mLocationEntity.address)//详细地址
                .params("vehicleStartLl", entity.data.provideVehicleOrder.longitude + "," + entity.data.provideVehicleOrder.latitude)//取车经度,纬度
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("订车信息 -->" + s);
                        VehicleOrderEntity vehicleOrderEntity = GsonUtil.parseJsonWithGson(s, VehicleOrderEntity.class);
                        if (vehicleOrderEntity != null) {
                            if ("10000".equals(vehicleOrderEntity.status)) {
                                //跳转到主页面
                                closeDialog();
                                // MainActivity receives the created order and type 3. This
                                // activity is not finished, so it stays on the back stack.
                                Intent it = new Intent(EzzyGoDiaoDuActivity.this, MainActivity.class);
                                it.putExtra("VehicleOrderEntity", vehicleOrderEntity);
                                it.putExtra("type", 3);
                                startActivity(it);
                            } else if ("10008".equals(vehicleOrderEntity.status) || vehicleOrderEntity.msg.contains("您还有未完成的订单")) {
                                //判断接口返回是否有数据
                                if (vehicleOrderEntity.data == null || vehicleOrderEntity.data.orderInfo == null || TextUtils.isEmpty(vehicleOrderEntity.data.orderInfo.orderId)) {
                                    httpGetMyOrderInfo();
                                } else {
                                    closeDialog();
                                    //显示未完成订单的dialog
                                    showNoFinishOrderDialog(vehicleOrderEntity.data.orderInfo.orderId);
                                }
                            } else {
                                closeDialog();
                                doErrorCode(vehicleOrderEntity.status, vehicleOrderEntity.msg);
                            }
                        } else {
                            closeDialog();
                            showToast(R.string.server_date_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e("订车出错 onError -->" + e.toString());
                    }
                });
    }

    //请求订单初始化信息
    private void httpGetMyOrderInfo() {
        // Sends only the common parameters. The server identifies the member from them.
        HashMap<String, String> params = getHttpDataMap();
        OkGo.get(Constant.HTTP_URL_MEMBER_GET_ORDER_INITINFO + HttpUtil.getParams(params))//全路径
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("获取订单初始化信息 -->" + s);
                        closeDialog();
                        // This local variable shadows the entity field, so the order detail used
                        // by the buttons is left unchanged.
                        AppInitOrderInfoEntity entity = GsonUtil.parseJsonWithGson(s, AppInitOrderInfoEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                LogUtil.e("订单初始化信息 保存成功-->");
                                // The raw JSON is stored under "initOrderInfo" before the dialog
                                // opens, so other screens can read the same init info later.
                                SharedPrefUtil.saveString(mContext, "initOrderInfo", s);
                                showNoFinishOrderDialog(entity.data.orderInfo.orderId);
                            } else {
                                showToast(entity.msg);
                            }
                        } else {
                            closeDialog();
                            showToast(R.string.server_date_error);
                            LogUtil.e("服务器数据异常-->");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.e("onError -->" + e.toString());
                        closeDialog();
                        showToast(R.string.http_no_net_tip);

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //是否有返回值
        if (resultCode == Activity.RESULT_OK) {
            LogUtil.e("requestCode -->" + requestCode);
            // Refreshes the detail only when the decimal text of requestCode occurs inside
            // "01008006", for example 1008006 or 8006; any other result code or a cancelled result
            // leaves the screen as it is. The trip list's EZZY GO tab reloads on the broadcast.
            if ("01008006".contains(String.valueOf(requestCode))) {
                // The broadcast is sent before the detail is re-fetched, so listeners hear about
                // the payment even if the reload fails.
                sendLocalBroadcast("com.dravora.trip.pay.success");
                httpGetData();
            }
        }
    }
}
