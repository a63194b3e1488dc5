/*
 * Collects a problem report and posts it as a multipart form: an optional five-character vehicle
 * number, a required problem type, a free-text description and the picked photos. The six type
 * TextViews act as a single-choice group, and clickTypeBg keeps currentTypePos, the selected
 * states and the submit button's enabled state in step. On submit, onClick checks the input, then
 * httpUpLoadPic compresses the picked photos on a pool thread and sends everything in one request.
 * Photo picking runs through MultiPickResultView, which is given every activity result, and on API
 * 23 and above the camera permission is requested at startup if it is missing.
 */
package com.dravora.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.EzzyNowPayAddressEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.ImageCompressUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.dravora.util.ThreadPoolUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.view.dialog.CommonDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.widget.MultiPickResultView;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 问题反馈
 */
@SuppressWarnings("all")
public class AppFeedBackActivity extends BaseActivity implements View.OnClickListener {

    EditText vehicleNoEt, descriptionEt;

    Button commitBtn;

    TextView photoCountTv;
    TextView typeTv1, typeTv2, typeTv3, typeTv4, typeTv5, typeTv6;
    TextView[] typeTvs;

    /**
     * These are the codes sent as "type". The index must match both the typeTvs order and the
     * positions passed to clickTypeBg, so keep all three in the same order and length.
     */
    String[] typeArray = new String[]{"01035001", "01035002", "01035003", "01035004", "01035005", "01035006"};

    /**
     * Index of the chosen type into typeArray and typeTvs, or -1 when no type is chosen; submit is
     * refused while it is -1.
     */
    int currentTypePos = -1;

    /**
     * Photo picker grid; its getPhotos list feeds both the count in photoCountTv and the upload.
     */
    MultiPickResultView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feedback);
        initVariable();
        initView();
        initData();
        checkCameraPermission();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {

    }

    private void initView() {
        TextView titleMiddleTv = (TextView) findViewById(R.id.view_header_title);
        titleMiddleTv.setText("问题反馈");
        titleMiddleTv.setVisibility(View.VISIBLE);

        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("联系客服");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactPhoneDialog();
            }
        });


        vehicleNoEt = (EditText) findViewById(R.id.app_feedback_et1);
        descriptionEt = (EditText) findViewById(R.id.app_feedback_et2);

        photoCountTv = (TextView) findViewById(R.id.title_tv2);
        typeTv1 = (TextView) findViewById(R.id.layout1_tv1);
        typeTv2 = (TextView) findViewById(R.id.layout1_tv2);
        typeTv3 = (TextView) findViewById(R.id.layout1_tv3);
        typeTv4 = (TextView) findViewById(R.id.tv1);
        typeTv5 = (TextView) findViewById(R.id.tv2);
        typeTv6 = (TextView) findViewById(R.id.tv3);

        recyclerView = (MultiPickResultView) findViewById(R.id.app_feed_back_recycler_view);

        commitBtn = (Button) findViewById(R.id.app_guide_btn);
    }

    ArrayList<String> pathslook;

    private void initData() {

        pathslook = new ArrayList<>();
        recyclerView.init(this, 1, null);

        // Built here, after all six views exist, in the same order as typeArray and as the
        // positions onClick passes to clickTypeBg.
        typeTvs = new TextView[]{typeTv1, typeTv2, typeTv3, typeTv4, typeTv5, typeTv6};

        typeTv1.setOnClickListener(this);
        typeTv2.setOnClickListener(this);
        typeTv3.setOnClickListener(this);
        typeTv4.setOnClickListener(this);
        typeTv5.setOnClickListener(this);
        typeTv6.setOnClickListener(this);

        commitBtn.setOnClickListener(this);
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.layout1_tv1:
                clickTypeBg(0);
                break;
            case R.id.layout1_tv2:
                clickTypeBg(1);
                break;
            case R.id.layout1_tv3:
                clickTypeBg(2);
                break;
            case R.id.tv1:
                clickTypeBg(3);
                break;
            case R.id.tv2:
                clickTypeBg(4);
                break;
            case R.id.tv3:
                clickTypeBg(5);
                break;


            case R.id.app_guide_btn: {

                // The vehicle number is optional: an empty field passes, but a non-empty one must
                // be exactly 5 characters, so "A1234" passes and "A123" is rejected.
                String strNo = String.valueOf(vehicleNoEt.getText());
                if (!TextUtils.isEmpty(strNo)) {
                    if (strNo.length() != 5) {
                        showToast("请输入正确的车牌号");
                        break;
                    }
                }

                // This guard matters because httpUpLoadPic indexes typeArray with currentTypePos,
                // and -1 is not a valid index.
                if (currentTypePos == -1) {
                    showToast("请选择问题类型");
                    break;
                }

                httpUpLoadPic();
            }
            break;

        }
    }

    private void clickTypeBg(int pos) {
        // Tapping a new type selects it, and tapping the selected one again clears the choice. For
        // example, with type 2 selected, tapping pos 2 sets -1 and disables submit, while tapping
        // pos 4 moves the selection to 4 and enables submit.
        if (pos != currentTypePos) {
            currentTypePos = pos;
            commitBtn.setEnabled(true);
        } else {
            currentTypePos = -1;
            commitBtn.setEnabled(false);
        }

        // Updates every view so that at most one shows as selected; with -1, none match.
        for (int i = 0; i < typeTvs.length; i++) {
            typeTvs[i].setSelected(i == currentTypePos);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker gets every activity result so it can take in photos from pickers it started,
        // then the counter is refreshed against a fixed maximum of 3, so two photos show as (2/3).
        recyclerView.onActivityResult(requestCode, resultCode, data);
        photoCountTv.setText(String.format("相关照片(%d/%d)", recyclerView.getPhotos().size(), 3));
    }


    /**
     * android 6.0 相机 权限
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        // Returns false for storage and camera and true for any other permission, replacing the
        // platform's own answer for callers that ask this activity.
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.CAMERA:
                return false;
            default:
                return true;
        }
    }


    /**
     * 检测照相权限是否开启
     */
    private void checkCameraPermission() {
        // Below API 23 no runtime request is made; the answer to the request comes back in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
            }
        }
    }

    private static final int CAMERA_REQUEST_CODE = 01;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_REQUEST_CODE: {
                // An empty result array, which Android gives when the request is interrupted, is
                // treated like a denial; only a toast is shown and the screen stays usable.
                if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.permission_camera_denied);
                }
            }
            break;
        }
    }


    /**
     * 上传
     */
    private void httpUpLoadPic() {
        // The progress dialog opened here is closed in both the success and the error callback.
        showDialog();
        // Compressing the photos on a pool thread keeps that work off the UI thread.
        ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                // With no photos, the file parameter is sent as an empty string; otherwise the
                // photos are compressed first and StringUtil.getPicStr turns the resulting paths
                // into one string value.
                String imgStr = "";
                if (recyclerView.getPhotos().size() > 0) {
                    List<String> pathList = ImageCompressUtil.getCompressList(AppFeedBackActivity.this, recyclerView.getPhotos());
                    imgStr = StringUtil.getPicStr(pathList);
                }
                HashMap<String, String> param = getHttpDataMap();
                param.put("vehicleNo", String.valueOf(vehicleNoEt.getText()));
                param.put("type", typeArray[currentTypePos]);
                param.put("description", String.valueOf(descriptionEt.getText()));
                param.put("file", imgStr);

                // Sent as a multipart POST with a 30-second connect timeout, since the body can
                // carry image data.
                OkGo.post(Constant.HTTP_URL_MEMBER_CREATEQUESTION)
                        .tag(this)
                        .connTimeOut(30 * 1000)
                        .params(param)
                        .isMultipart(true)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String string, Call call, Response response) {
                                closeDialog();
                                LogUtil.e("上传返回 -->" + string);
                                // An empty body is reported as a server data error before any Gson
                                // parsing is tried.
                                if (TextUtils.isEmpty(string)) {
                                    showToast(R.string.server_date_error);
                                    return;
                                }

                                EzzyNowPayAddressEntity entity = GsonUtil.parseJsonWithGson(string, EzzyNowPayAddressEntity.class);
                                if (entity != null) {
                                    // Only status "10000" counts as success, and the confirmation
                                    // dialog's button finishes the activity.
                                    if ("10000".equals(entity.status)) {
                                        LogUtil.e("问题反馈提交成功");
                                        CommonDialogUtil.showNoTitleDialog(AppFeedBackActivity.this, "提交成功", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        });
                                    } else {
                                        // Other statuses go to doErrorCode along with the server
                                        // message.
                                        doErrorCode(entity.status, entity.msg);
                                    }
                                } else {
                                    showToast("提交失败");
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

}
