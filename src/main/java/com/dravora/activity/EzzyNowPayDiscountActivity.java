/*
 * Collects where the car is parked and photos of it, uploads them with the order id, and returns
 * the server's discount result to the caller. The address comes from the current location, or from
 * the caller's address extra if present. The floor comes from a fixed spinner list.
 * Caller-supplied image URLs are turned into local paths on a pool thread and handed back through
 * a local broadcast, which fills the photo picker. On submit, the input is validated and the
 * photos are compressed on a pool thread. A multipart POST follows, and a success status shows a
 * dialog and then finishes with the amounts as the result.
 */
package com.dravora.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.amap.LocationEntity;
import com.dravora.entity.EzzyNowPayAddressEntity;
import com.dravora.service.MainService;
import com.dravora.util.DialogUtil;
import com.dravora.util.GlideImageLoader;
import com.dravora.util.GsonUtil;
import com.dravora.util.ImageCompressUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.dravora.util.TextViewSpanUtil;
import com.dravora.util.ThreadPoolUtil;
import com.dravora.util.UmengConfigUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import ezy.ui.layout.LoadingLayout2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.widget.MultiPickResultView;

import okhttp3.Call;
import okhttp3.Response;

public class EzzyNowPayDiscountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used only to post the delayed finish after a successful upload.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private static class MyHandler extends Handler {
        //持有myactivity的弱引用
        private final WeakReference<EzzyNowPayDiscountActivity> mActivity;
        public MyHandler(EzzyNowPayDiscountActivity activity) {
            mActivity = new WeakReference<EzzyNowPayDiscountActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            EzzyNowPayDiscountActivity activity = mActivity.get();
            if(activity == null) {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Sent by the background path lookup in initData. It is only received through
     * LocalBroadcastManager, so the action only has to match the filter in initRegisterBroadcast.
     */
    public static final String ACTION_PIC_LOAD_FINISH = "com.dravora.pay.discount.pic.load";
    private static final int REQUEST_SHOW_HONGBAO = 3;
    /**
     * REQUEST_CAMERA_CODE is the runtime-permission request code and REQUEST_GET_ADDRESS tags the
     * location picker. onActivityResult passes results under any other request code to the photo
     * picker.
     */
    private static final int REQUEST_CAMERA_CODE = 1;
    private static final int REQUEST_GET_ADDRESS = 2;
    LoadingLayout2 loadingLayout;
    MultiPickResultView recyclerView;
    TextView addressTv;
    TextView tipTv;
    TextView cengShuTv;
    Spinner spinner;

    BroadcastReceiver receiver;
    String orderId; //订单id
    /**
     * Expected as street and floor joined by one space; initData splits it back into the address
     * text and the spinner position.
     */
    String address; //分享的地址
    LocationEntity locationEntity; //定位
    /**
     * Remote image URLs, resolved to local file paths in pathslook on a pool thread before the
     * picker is filled.
     */
    List<String> urls; //图片Url集合
    /**
     * Filled by the background task in initData and read by the broadcast receiver once
     * ACTION_PIC_LOAD_FINISH arrives.
     */
    ArrayList<String> pathslook;
    /**
     * Held in a field because the delayed finish Runnable reads the parsed response after
     * onSuccess has returned.
     */
    EzzyNowPayAddressEntity entity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezzynow_pay_discount);
        initVariable();
        initView();
        // Must come before initData, whose background task sends ACTION_PIC_LOAD_FINISH. A local
        // broadcast sent before registration is lost, and the loading view would then never be
        // replaced.
        initRegisterBroadcast();
        initData();
        // A denial is only reported by a toast in onRequestPermissionsResult; the screen stays
        // usable.
        checkCameraPermission();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        // getExtras returns null when the launching intent has no extras, so callers must always
        // supply a bundle. orderId is sent unchanged as the upload parameter.
        Bundle bundle = getIntent().getExtras();
        orderId = bundle.getString("orderId");
        address = bundle.getString("address");
        urls = bundle.getStringArrayList("urls");
        // May be null; initData then starts from an empty address.
        locationEntity = MyApplication.getContext().getLocationEntity();
    }

    private void initView() {
        loadingLayout = (LoadingLayout2) findViewById(R.id.loading);
        // Loading stays shown until initData finds no URLs or the picture broadcast arrives.
        loadingLayout.showLoading();
        tipTv = (TextView) findViewById(R.id.tips_tv);
        recyclerView = (MultiPickResultView) findViewById(R.id.ezzy_now_pay_discount_recycler_view);
        addressTv = (TextView) findViewById(R.id.layout21_tv);
        cengShuTv = (TextView) findViewById(R.id.layout3_tv2);
        spinner = (Spinner) findViewById(R.id.layout3_spinner);

        findViewById(R.id.layout21).setOnClickListener(this);
        findViewById(R.id.layout21_iv).setOnClickListener(this);
        findViewById(R.id.layout21_tv).setOnClickListener(this);
        findViewById(R.id.layout31).setOnClickListener(this);
        findViewById(R.id.app_guide_btn).setOnClickListener(this);
        findViewById(R.id.layout21_tv).setOnClickListener(this);
    }

    private void initData() {
        //提示内容
        String tipsStr = MainService.getInitInfo().data.infoMap.gongxiangweizhiTip;
        // Skipped when the init info has no tip, leaving tipTv unchanged.
        if(!StringUtil.isEmpty(tipsStr)){
            TextViewSpanUtil.setTextSpan(tipTv,tipsStr,2,6);
        }

        //楼层数据
        List<String> list = new ArrayList<String>();
        // Order matters because positions are spinner indexes: index 2 (ground-level parking) is
        // the default floor in the address step below.
        list.add("地上2层");
        list.add("地上1层");
        list.add("地面停车场");
        list.add("地下1层");
        list.add("地下2层");
        list.add("地下3层");
        list.add("地下4层");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        //为适配器设置下拉列表下拉时的菜单样式。
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将适配器添加到下拉列表上
        spinner.setAdapter(adapter);
        // Copies every selection into cengShuTv, including the one made by setSelection below, and
        // submit checks and sends that text.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String data = (String) spinner.getItemAtPosition(position);//获取选中项的值
                cengShuTv.setText(data);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //地址数据
        String addressStr = "";
        int addressSelectPos = 2;
        // The current location address is the fallback; a usable address extra from the caller
        // overrides it.
        if(locationEntity != null && !TextUtils.isEmpty(locationEntity.address)){
            addressStr = locationEntity.address;
        }
        if(!TextUtils.isEmpty(address)){
            // Only a value with exactly one space is used. For example, "Street 地下1层" gives
            // addressStr "Street" and index 3. A street containing spaces gives more than two
            // parts, so the location address and the default floor stay. A floor not in the list
            // keeps index 2 but still replaces the address.
            String[] adds = address.split(" ");
            if(adds.length == 2){
                addressStr = adds[0];
                for(int i = 0; i < list.size(); i++){
                    if(list.get(i).equals(adds[1])){
                        addressSelectPos = i;
                    }
                }
            }
        }
        addressTv.setText(StringUtil.getNotNullStr(addressStr));
        spinner.setSelection(addressSelectPos);

        //图片
        if(urls != null && urls.size() > 0) {//有图片链接
            // Paths are resolved off the main thread. URLs whose path comes back empty are
            // dropped, so pathslook can hold fewer entries than urls.
            pathslook = new ArrayList<>();
            ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
                @Override
                public void run() {
                    for(String imgUrl : urls){
                        String filePath = GlideImageLoader.getPath(EzzyNowPayDiscountActivity.this, imgUrl);
                        if(!TextUtils.isEmpty(filePath)){
                            pathslook.add(filePath);
                        }
                    }
                    // Sent once after every URL has been tried, even when none resolved; the
                    // receiver then fills the picker with whatever pathslook holds.
                    sendLocalBroadcast(ACTION_PIC_LOAD_FINISH);
                }
            });
        }else{
            // With no remote images, the picker starts without preset photos and loading ends at
            // once.
            recyclerView.init(this, 1, null);
            loadingLayout.showContent();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout21:
            case R.id.layout21_iv:
            case R.id.layout21_tv:
                // The chosen place comes back in onActivityResult as the "name" extra.
                startActivityForResult(new Intent(this,EzzyGoLocationActivity.class),REQUEST_GET_ADDRESS);
                break;
            case R.id.layout31:
                // Tapping the whole floor row opens the spinner's dropdown.
                spinner.performClick();
                break;
            case R.id.app_guide_btn://提交

                // The event is logged before validation, so failed attempts are counted too.
                UmengConfigUtil.doEvent(mContext,UmengConfigUtil.ezzynow_share_submit);
                // Checks run in the order photos, address, floor, and only the first failure is
                // shown.
                if(recyclerView.getPhotos().size() == 0){
                    showToast("停车位置图片不能为空");
                }else if(TextUtils.isEmpty(String.valueOf(addressTv.getText()))){
                    showToast("停车位置不能为空");
                }else if(TextUtils.isEmpty(String.valueOf(cengShuTv.getText()))){
                    showToast("停车位置不能为空");
                }else{
                    // Joined with one space, the same shape initData expects in the address extra.
                    httpUpLoadPic(addressTv.getText() + " " + cengShuTv.getText());
                }
                break;
        }
    }

    /**
     * 上传图片
     */
    private void httpUpLoadPic(final String addrStr){
        // The progress dialog is closed in both onSuccess and onError.
        showDialog();
        ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                // Compression and picture encoding run on a pool thread. The photo list was found
                // non-empty by the submit check just before.
                List<String> pathList = ImageCompressUtil.getCompressList(EzzyNowPayDiscountActivity.this, recyclerView.getPhotos());
                String imgStr = StringUtil.getPicStr(pathList);
                // Base parameters come from getHttpDataMap; order id, address string and the
                // encoded pictures are added to them.
                HashMap<String, String> params = getHttpDataMap();
                params.put("orderId", orderId);
                params.put("addr", addrStr);
                params.put("file", imgStr);
                // A multipart POST with a 30000 ms connect timeout.
                OkGo.post(Constant.HTTP_URL_ORDER_SHARE)
                        .tag(this)
                        .connTimeOut(30000)
                        .params(params)  // 可以添加参数
                        .isMultipart(true)     // 强制使用multipart/form-data表单传输数据
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String string, Call call, Response response) {
                                closeDialog();
                                LogUtil.e("上传返回 -->" + string);
                                // Three failure cases are handled apart. An empty body and a body
                                // Gson cannot turn into an entity both show a data-error toast.
                                // Any status other than "10000" goes to doErrorCode with the
                                // server message.
                                if(TextUtils.isEmpty(string)) {
                                    showToast(R.string.server_date_error);
                                }
                                else {
                                    entity = GsonUtil.parseJsonWithGson(string, EzzyNowPayAddressEntity.class);
                                    if (entity != null) {
                                        if ("10000".equals(entity.status)) {
                                            LogUtil.e("上传成功");
                                            // Overwrites the response address with the submitted
                                            // string, so the result intent returns exactly what
                                            // was sent.
                                            entity.data.addr = addrStr;
                                            //成功弹窗
                                            DialogUtil.getInstance(EzzyNowPayDiscountActivity.this).showDialog(1, entity.data.derateAmount, new DialogUtil.DialogListener() {
                                                @Override
                                                public void next() {
                                                    // Finishes 500 ms after the dialog's next callback.
                                                    // The result carries the derate and actual amounts,
                                                    // the position image URL and the address.
                                                    mHandler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            Intent it = new Intent();
                                                            it.putExtra("derateAmount", entity.data.derateAmount);
                                                            it.putExtra("actualAmount", entity.data.actualAmount);
                                                            it.putExtra("vehiclePositionImgUrl", entity.data.vehiclePositionImgUrl);
                                                            it.putExtra("addr", entity.data.addr);
                                                            setResult(RESULT_OK, it);
                                                            finish();
                                                        }
                                                    }, 500);
                                                }
                                            });
                                        } else {
                                            doErrorCode(entity.status, entity.msg);
                                        }
                                    } else {
                                        LogUtil.e("上传失败 -->");
                                        showToast(R.string.server_date_error);
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                LogUtil.e("上传失败 -->" + e.toString());
                                // On a network failure the dialog closes and a no-network toast
                                // shows; the activity stays open so the user can submit again.
                                closeDialog();
                                showToast(R.string.http_no_net_tip);
                            }
                        });
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both the address and the photos.
        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_GET_ADDRESS && data != null){ //地址
                String addressName = data.getStringExtra("name");
                // An empty name keeps the current address text.
                if(!TextUtils.isEmpty(addressName)){
                    addressTv.setText(addressName);
                }
            } else if (data != null) { //照相机刷新
                // Any other request code is taken to be the photo picker's camera or gallery
                // result and is forwarded to it.
                recyclerView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void initRegisterBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PIC_LOAD_FINISH);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // LocalBroadcastManager delivers on the main thread, so the picker is filled here
                // rather than on the pool thread that gathered pathslook.
                if (intent.getAction().equals(ACTION_PIC_LOAD_FINISH)) {
                    recyclerView.init(EzzyNowPayDiscountActivity.this, 1, pathslook);
                    loadingLayout.showContent();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        LogUtil.e("EzzyNowPayDiscountActivity onDestroy -->");
        super.onDestroy();
        // Pairs with registerReceiver in initRegisterBroadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }




    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull final String permission) {
        // Returns false for the storage and camera permissions, and true for any other permission.
        switch (permission){
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.CAMERA:
                return false;
        }
        return true;
    }

    /**
     * 检查相机权限
     */
    private void checkCameraPermission(){
        // Runtime permission requests exist only from API 23; on older versions, permissions are
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_CAMERA_CODE:
                // An interrupted request returns an empty array, which is also shown as a denial.
                if(grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    showToast(R.string.permission_camera_denied);
                }
                break;
        }
    }

}
