/*
 * Lets the user submit up to three parking-fee receipt photos and a remark for one order, or view
 * and re-edit an earlier submission. onCreate reads orderId, registers a local receiver, asks for
 * the camera on API 23 and up, and calls httpGetParking. With no earlier record the picker opens
 * editable. Otherwise a pool thread turns the stored image URLs into file paths in pathslook and
 * broadcasts ACTION_PIC_LOAD_FINISH, and the receiver then shows those paths read-only. The reset
 * button reopens editing with those paths. The commit button compresses the photos and posts them
 * in one multipart request, and the activity finishes after the success dialog.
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
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.entity.AccountParkingEntity;
import com.dravora.entity.AccountUpLoadDriverEntity;
import com.dravora.service.MainService;
import com.dravora.util.GlideImageLoader;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.ImageCompressUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.dravora.util.ThreadPoolUtil;
import com.dravora.util.UmengConfigUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.view.dialog.CommonDialogUtil;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import me.iwf.photopicker.widget.MultiPickResultView;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 报销停车费
 */
public class AccountParkingFeeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Links the image-loading task in httpGetParking to the receiver from initRegisterBroadcast,
     * so that view changes happen in the receiver and not on the pool thread.
     */
    public static final String ACTION_PIC_LOAD_FINISH = "com.dravora.parkingfee.pic.load";

    /**
     * Matched again in onRequestPermissionsResult to recognise the camera request.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    TextView tipTv;
    MultiPickResultView recyclerView;
    EditText jianyiEt;
    Button commitBtn, resetBtn;
    LoadingLayout loadingLayout;
    String orderId;
    AccountParkingEntity accountParkingEntity;
    /**
     * Local file paths of the earlier uploaded images. The pool thread in httpGetParking fills it;
     * the receiver then shows it read-only, and the reset button hands it back to the picker for
     * editing.
     */
    ArrayList<String> pathslook;
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_fee);
        initVariable();
        initView();
        initData();
        // Registration has to come before httpGetParking, because the image task it may start ends
        // by sending ACTION_PIC_LOAD_FINISH.
        initRegisterBroadcast();
        checkCameraPermission();
        httpGetParking();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        orderId = getIntent().getStringExtra("orderId");
    }

    private void initView() {
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("报销说明");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        // Retrying from the error view repeats the whole query.
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpGetParking();
            }
        });
        loadingLayout.showLoading();
        tipTv = (TextView) findViewById(R.id.tips_tv);
        recyclerView = (MultiPickResultView) findViewById(R.id.account_parking_fee_recycler_view);
        jianyiEt = (EditText) findViewById(R.id.beizhu_et);
        commitBtn = (Button) findViewById(R.id.commit_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);
    }

    private void initData() {
        pathslook = new ArrayList<>();
        // The server tip from the app's init info is appended after the fixed instruction text.
        tipTv.setText(String.format("请参考示意图提交停车费发票，提交后将发票放至副驾驶前的手套箱中。%s", MainService.getInitInfo().data.infoMap.tingchefeiTip));

        resetBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    /**
     * Asks whether this order already has a parking-fee record and sets the screen to the matching
     * mode. A dialog covers the request and is closed in both callbacks before any branching.
     */
    private void httpGetParking() {
        showDialog();
        LinkedHashMap<String, String> dataMap = MyApplication.getHttpDataMap();
        dataMap.put("orderId", orderId);
        OkGo.get(Constant.HTTP_URL_ORDER_ISPARKING + HttpUtil.getParams(dataMap)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.e("报销停车费--->" + s);
                closeDialog();
                accountParkingEntity = GsonUtil.parseJsonWithGson(s, AccountParkingEntity.class);
                if (accountParkingEntity != null) {
                    // Only status "10000" counts as success; any other status goes to doErrorCode,
                    // and the error view shows the server message.
                    if ("10000".equals(accountParkingEntity.status)) {
                        if (accountParkingEntity.data != null) {
                            final AccountParkingEntity.DataItem dataItem = accountParkingEntity.data;
                            // With flag "0" the picker is set up with 1 and no paths, and the
                            // remark is editable. Any other flag is handled as an existing record.
                            if ("0".equals(dataItem.flag)) {//未上传过
                                recyclerView.init(AccountParkingFeeActivity.this, 1, null);
                                jianyiEt.setEnabled(true);
                                commitBtn.setVisibility(View.VISIBLE);
                                resetBtn.setVisibility(View.GONE);
                                loadingLayout.showContent();
                            } else {//加载图片
                                // GlideImageLoader.getPath runs off the main thread. Each of
                                // imgUrl1 to imgUrl3 is skipped when it is empty or yields no
                                // path, so pathslook gets 0 to 3 entries in URL order. The loading
                                // view stays up until the receiver runs.
                                ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(dataItem.parkRecord.imgUrl1)) {
                                            String filePath = GlideImageLoader.getPath(AccountParkingFeeActivity.this, dataItem.parkRecord.imgUrl1);
                                            if (!TextUtils.isEmpty(filePath)) {
                                                pathslook.add(filePath);
                                            }
                                        }
                                        if (!TextUtils.isEmpty(dataItem.parkRecord.imgUrl2)) {
                                            String filePath = GlideImageLoader.getPath(AccountParkingFeeActivity.this, dataItem.parkRecord.imgUrl2);
                                            if (!TextUtils.isEmpty(filePath)) {
                                                pathslook.add(filePath);
                                            }
                                        }
                                        if (!TextUtils.isEmpty(dataItem.parkRecord.imgUrl3)) {
                                            String filePath = GlideImageLoader.getPath(AccountParkingFeeActivity.this, dataItem.parkRecord.imgUrl3);
                                            if (!TextUtils.isEmpty(filePath)) {
                                                pathslook.add(filePath);
                                            }
                                        }
                                        // Views are not touched here; the receiver updates them on
                                        // the main thread.
                                        sendLocalBroadcast(ACTION_PIC_LOAD_FINISH);
                                    }
                                });
                            }
                        } else {
                            // Success without data is handled the same way as flag "0".
                            recyclerView.init(AccountParkingFeeActivity.this, 1, null);
                            jianyiEt.setEnabled(true);
                            commitBtn.setVisibility(View.VISIBLE);
                            resetBtn.setVisibility(View.GONE);
                            loadingLayout.showContent();
                        }
                    } else {
                        doErrorCode(accountParkingEntity.status, accountParkingEntity.msg);
                        loadingLayout.setErrorText(accountParkingEntity.msg);
                        loadingLayout.showError();
                    }
                } else {
                    showToast(R.string.server_date_error);
                    loadingLayout.setErrorText(getString(R.string.server_date_error));
                    loadingLayout.showError();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                closeDialog();
                showToast(R.string.http_no_net_tip);
                loadingLayout.setErrorText(getString(R.string.http_no_net_tip));
                loadingLayout.showError();
                LogUtil.e(" onError -->" + e.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_btn:// 重新编辑
                recyclerView.init(this, 1, pathslook);
                jianyiEt.setEnabled(true);
                jianyiEt.setFocusable(true);
                resetBtn.setVisibility(View.GONE);
                commitBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.commit_btn:// 提交
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.traveling_park_submit);
                // At least one photo must be picked, otherwise only a toast is shown and nothing
                // is sent.
                if (recyclerView.getPhotos().size() == 0) {
                    showToast("请上传图片");
                } else {
                    httpUpLoadPic();
                }
                break;
            case R.id.title_right_tv://报销说明
                goWebUrl("报销说明", Constant.HELP_URL_WenTi_4, true);
                break;
        }
    }


    /**
     * Compression runs on a pool thread, and the post is started from there with orderId, the
     * trimmed remark and the photo string, using a 30-second connect timeout. The dialog stays up
     * until one of the callbacks closes it.
     */
    private void httpUpLoadPic() {
        showDialog();
        ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                List<String> pathList = ImageCompressUtil.getCompressList(AccountParkingFeeActivity.this, recyclerView.getPhotos());
                //file字段需要传入3个图片，如果不足3个需要传空
                if (pathList.size() < 3) {
                    // Pads the list to three entries, so one photo gives [path, "", ""]; a list of
                    // three or more is left unchanged.
                    for (int i = pathList.size(); i < 3; i++) {
                        pathList.add("");
                    }
                }
                // StringUtil.getPicStr turns the padded list into the single string sent as the
                // file field.
                String imgStr = StringUtil.getPicStr(pathList);
                HashMap<String, String> params = getHttpDataMap();
                params.put("orderId", orderId);
                params.put("remark", jianyiEt.getText().toString().trim());
                params.put("file", imgStr);
                OkGo.post(Constant.HTTP_URL_ORDER_PARKING_IMAGE).tag(this).connTimeOut(30000).params(params).isMultipart(true).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String string, Call call, Response response) {
                        closeDialog();
                        //上传返回
                        LogUtil.e("上传返回 -->" + string);
                        if (TextUtils.isEmpty(string)) {
                            showToast(R.string.server_date_error);
                        } else {
                            AccountUpLoadDriverEntity entity = GsonUtil.parseJsonWithGson(string, AccountUpLoadDriverEntity.class);
                            if (entity != null) {
                                if ("10000".equals(entity.status)) {
                                    LogUtil.e("上传成功");
                                    // On success the activity finishes only when the dialog is
                                    // dismissed.
                                    CommonDialogUtil.showNoTitleDialog(AccountParkingFeeActivity.this, "上传成功", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                        }
                                    });
                                } else {
                                    LogUtil.e("上传失败 -->");
                                    // A failed status goes to doErrorCode with the server message,
                                    // and the screen stays open for another try.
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
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e("上传失败 -->" + e.toString());
                    }
                });
            }
        });


    }

    private void initRegisterBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PIC_LOAD_FINISH);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs after the image task, which starts only after accountParkingEntity has been
                // parsed, so data is set here. The picker is set up with 2 and the loaded paths,
                // the remark is filled with the cursor at its end and locked, and reset replaces
                // commit.
                if (intent.getAction().equals(ACTION_PIC_LOAD_FINISH)) {
                    AccountParkingEntity.DataItem dataItem = accountParkingEntity.data;
                    recyclerView.init(AccountParkingFeeActivity.this, 2, pathslook);
                    if (!TextUtils.isEmpty(dataItem.parkRecord.remark)) {
                        jianyiEt.setText(dataItem.parkRecord.remark);
                        jianyiEt.setSelection(dataItem.parkRecord.remark.length());
                    }
                    jianyiEt.setEnabled(false);
                    commitBtn.setVisibility(View.GONE);
                    resetBtn.setVisibility(View.VISIBLE);
                    loadingLayout.showContent();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initRegisterBroadcast so the receiver does not outlive
        // the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on to the picker view.
        recyclerView.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns false for the camera and storage permissions and true for every other permission.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return false;
        }
        return true;
    }

    private void checkCameraPermission() {
        // Runtime permissions exist only from API 23 (M), so nothing is requested below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // An empty grantResults, as from an interrupted request, is handled like a
                // refusal: only a toast is shown, and the screen stays usable.
                if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.permission_camera_denied);
                }
                break;
        }
    }
}
