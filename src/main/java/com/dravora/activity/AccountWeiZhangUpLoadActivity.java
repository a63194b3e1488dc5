/*
 * Lets the user submit photos and a remark for the traffic-violation record named by the "id"
 * intent extra, or view what was already submitted. onCreate reads the id, binds the views,
 * registers a local broadcast receiver, asks for camera permission and fetches the record. When
 * flag is "0" or no data comes back, the form opens editable. Otherwise a pool thread resolves the
 * stored image URLs into pathslook and broadcasts ACTION_PIC_LOAD_FINISH, whose receiver shows
 * them read-only. Reset reopens the picker with those paths, and commit compresses the chosen
 * photos on a pool thread and posts them as multipart.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.entity.AccountUpLoadDriverEntity;
import com.dravora.entity.AccountWeiZhangUpLoadEntity;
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
 * 违章拍照上传
 *
 */
public class AccountWeiZhangUpLoadActivity extends BaseActivity implements View.OnClickListener {
    MultiPickResultView recyclerView;
    EditText jianyiEt;
    Button commitBtn;
    Button resetBtn;
    /**
     * Last parsed fetch response. The receiver reads entity.data from it, which works because the
     * broadcast is sent only from the branch that runs after entity is assigned and found to hold
     * data.
     */
    AccountWeiZhangUpLoadEntity entity;
    String id;
    /**
     * Sent and received only through LocalBroadcastManager, so it stays inside the app process.
     */
    public static final String ACTION_PIC_LOAD_FINISH = "com.dravora.weizhang.pic.load";
    /**
     * Local file paths of the stored images, filled on a pool thread, then read by the receiver
     * and by the reset button.
     */
    ArrayList<String> pathslook;
    /**
     * Kept in a field so onDestroy unregisters the same instance that was registered.
     */
    BroadcastReceiver receiver;
    LoadingLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_weizhang_upload);
        initVariable();
        initView();
        initData();
        initRegisterBroadcast();
        checkCameraPermission();
        // Needs id from initVariable and the views from initView; both run earlier in onCreate.
        httpGetParking();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {

        // Null when the launching intent has no "id" extra; the value is passed unchanged to both
        // requests.
        id = getIntent().getStringExtra("id");
    }

    private void initView() {
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("联系客服");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        // Retry reruns the same fetch from the error screen.
        loadingLayout.setRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                httpGetParking();
            }
        });
        // The loading state stays until a success branch calls showContent or a failure branch
        // calls showError.
        loadingLayout.showLoading();

        recyclerView = (MultiPickResultView) findViewById(R.id.account_wei_zhang_upload_recycler_view);
        jianyiEt = (EditText) findViewById(R.id.beizhu_et);
        commitBtn = (Button) findViewById(R.id.commit_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);
    }

    private void initData() {
        // Must exist before httpGetParking can add to it; initData runs before the fetch in
        // onCreate.
        pathslook = new ArrayList<>();

        resetBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    private void httpGetParking() {
        showDialog();
        LinkedHashMap<String, String> dataMap = MyApplication.getHttpDataMap();
        dataMap.put("id", id);
        // Uses the "id" read in initVariable; the tag ties the request to this activity in OkGo.
        OkGo.get(Constant.HTTP_URL_PECCANCY_FINDPECCANCY_VOUCHERINFO + HttpUtil.getParams(dataMap)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.e("报销停车费--->" + s);
                closeDialog();
                entity = GsonUtil.parseJsonWithGson(s, AccountWeiZhangUpLoadEntity.class);
                if (entity != null) {
                    // "10000" is the success status; any other status goes to doErrorCode and an
                    // error screen with the server message.
                    if ("10000".equals(entity.status)) {

                        if (entity.data != null) {
                            final AccountWeiZhangUpLoadEntity.DataBean dataItem = entity.data;
                            // Flag "0" opens an empty editable form (mode 1, no paths). Any other
                            // flag, including null, takes the else branch that loads the stored
                            // images.
                            if ("0".equals(dataItem.flag)) {
                                recyclerView.init(AccountWeiZhangUpLoadActivity.this, 1, null);
                                jianyiEt.setEnabled(true);
                                commitBtn.setVisibility(View.VISIBLE);
                                resetBtn.setVisibility(View.GONE);
                                loadingLayout.showContent();
                            } else {
                                // The lookups run on a pool thread, and the results reach the UI
                                // only through the local broadcast, which LocalBroadcastManager
                                // delivers on the main thread.
                                ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each of the three URLs is optional, and an empty URL or
                                        // an empty resolved path is skipped. For example, an empty
                                        // imgUrl2 gives [path1, path3], so pathslook holds 0 to 3
                                        // entries in URL order.
                                        if (!TextUtils.isEmpty(dataItem.voucherInfo.imgUrl1)) {
                                            String filePath = GlideImageLoader.getPath(AccountWeiZhangUpLoadActivity.this, dataItem.voucherInfo.imgUrl1);
                                            if (!TextUtils.isEmpty(filePath)) {
                                                pathslook.add(filePath);
                                            }
                                        }
                                        if (!TextUtils.isEmpty(dataItem.voucherInfo.imgUrl2)) {
                                            String filePath = GlideImageLoader.getPath(AccountWeiZhangUpLoadActivity.this, dataItem.voucherInfo.imgUrl2);
                                            if (!TextUtils.isEmpty(filePath)) {
                                                pathslook.add(filePath);
                                            }
                                        }
                                        if (!TextUtils.isEmpty(dataItem.voucherInfo.imgUrl3)) {
                                            String filePath = GlideImageLoader.getPath(AccountWeiZhangUpLoadActivity.this, dataItem.voucherInfo.imgUrl3);
                                            if (!TextUtils.isEmpty(filePath)) {
                                                pathslook.add(filePath);
                                            }
                                        }
                                        // Sent even when no path was added, so the read-only view
                                        // still opens, with an empty list.
                                        sendLocalBroadcast(ACTION_PIC_LOAD_FINISH);
                                    }
                                });
                            }
                        } else {
                            // A success response without a data object is handled the same as flag
                            // "0".
                            recyclerView.init(AccountWeiZhangUpLoadActivity.this, 1, null);
                            jianyiEt.setEnabled(true);
                            commitBtn.setVisibility(View.VISIBLE);
                            resetBtn.setVisibility(View.GONE);
                            loadingLayout.showContent();
                        }

                    } else {
                        doErrorCode(entity.status, entity.msg);
                        // The server's message becomes the error text; the retry listener can
                        // refetch.
                        loadingLayout.setErrorText(entity.msg);
                        loadingLayout.showError();
                    }
                } else {
                    // A null entity means the body could not be parsed into the expected type.
                    showToast(R.string.server_date_error);
                    loadingLayout.setErrorText(getString(R.string.server_date_error));
                    loadingLayout.showError();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network or HTTP failure: same error screen, with the no-network text.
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
            case R.id.reset_btn:
                // Only logs the paths; it has no effect on the result.
                for (String path : pathslook) {
                    LogUtil.e("path 111 -->" + path);
                }
                // Reuses the already resolved paths with mode 1, the mode of the editable form, so
                // the stored images become the starting selection; no new request is made.
                recyclerView.init(AccountWeiZhangUpLoadActivity.this, 1, pathslook);
                jianyiEt.setEnabled(true);
                // Together with setEnabled this reverses the disabled state the receiver set.
                jianyiEt.setFocusable(true);
                resetBtn.setVisibility(View.GONE);
                commitBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.commit_btn:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.traveling_park_submit);
                // At least one photo is required; the remark may be empty.
                boolean isEmpty = recyclerView.getPhotos().size() == 0;
                if (isEmpty) {
                    showToast("请上传图片");
                    break;
                }
                httpUpLoadPic();
                break;
            case R.id.title_right_tv:
                showContactPhoneDialog();
                break;
        }
    }

    private void httpUpLoadPic() {
        // Shown on the main thread before the work moves to the pool; both upload callbacks close
        // it.
        showDialog();

        ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                // Compression runs off the main thread; the returned list is padded below, so it
                // must accept additions.
                List<String> pathList = ImageCompressUtil.getCompressList(AccountWeiZhangUpLoadActivity.this, recyclerView.getPhotos());
                // Pads to exactly three entries when fewer were picked: one compressed photo gives
                // ["p1", "", ""]. A list of three or more is left as is.
                for (int i = pathList.size(); i < 3; i++) {
                    pathList.add("");
                }
                String imgStr = StringUtil.getPicStr(pathList);

                HashMap<String, String> params = getHttpDataMap();
                params.put("id", id);
                params.put("remark", jianyiEt.getText().toString().trim());
                params.put("file", imgStr);
                // Sent as multipart with a 30-second connect timeout; id, remark and the picture
                // string go as form params.
                OkGo.post(Constant.HTTP_URL_PECCANCY_UPLOAD_IMAGE).tag(this)
                        .connTimeOut(30 * 1000).params(params).isMultipart(true).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String string, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("上传返回 -->" + string);
                        // An empty body is treated as a server data error rather than parsed.
                        if (TextUtils.isEmpty(string)) {
                            showToast(R.string.server_date_error);
                        } else {
                            AccountUpLoadDriverEntity entity = GsonUtil.parseJsonWithGson(string, AccountUpLoadDriverEntity.class);
                            if (entity != null) {
                                if ("10000".equals(entity.status)) {
                                    LogUtil.e("上传成功");
                                    // On success the activity finishes only when the user
                                    // dismisses the confirmation dialog.
                                    CommonDialogUtil.showNoTitleDialog(AccountWeiZhangUpLoadActivity.this, "上传成功", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                                } else {
                                    LogUtil.e("上传失败 -->");
                                    // On a non-success status the form stays as it was, so the
                                    // user can submit again.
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
        IntentFilter intentFilter = new IntentFilter();//创建实例
        intentFilter.addAction(ACTION_PIC_LOAD_FINISH);//添加Action
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only this action, so the check repeats it as a guard.
                if (intent.getAction().equals(ACTION_PIC_LOAD_FINISH)) {
                    AccountWeiZhangUpLoadEntity.DataBean dataItem = entity.data;
                    // Mode 2 is paired here with the read-only state: remark disabled, commit
                    // hidden, reset shown.
                    recyclerView.init(AccountWeiZhangUpLoadActivity.this, 2, pathslook);
                    if (!TextUtils.isEmpty(dataItem.voucherInfo.remark)) {
                        jianyiEt.setText(dataItem.voucherInfo.remark);
                        // Puts the cursor after the prefilled remark.
                        jianyiEt.setSelection(dataItem.voucherInfo.remark.length());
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
        // Pairs with the registration in initRegisterBroadcast, which runs in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the picker view can handle selections it started.
        recyclerView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Matched in onRequestPermissionsResult to recognize the camera request.
     */
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 1;

    private void checkCameraPermission() {
        // Runtime permission requests exist only from API 23; below that the permission is granted
        // at install time and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION_CODE:
                // An empty grantResults array, which occurs when the request is interrupted, is
                // treated as a denial, and only a toast is shown.
                if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.permission_camera_denied);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        // Returns false for camera and storage, so code that consults this never shows a rationale
        // for them. Every other permission gets true whatever its state.
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.CAMERA:
                return false;

        }
        return true;
    }
}
