/*
 * Shows the signed-in user's avatar, nickname, phone number and verification status, and lets the
 * user change the nickname or the avatar. initData fills the views from getCurrentUser() and
 * closes the screen if there is no user. A new nickname is posted from onClick. A new avatar comes
 * from the camera or the photo picker, returns through onActivityResult, is compressed with Luban
 * and is sent by httpUpLoadPic. After a successful change, the user record is saved through DbUtil
 * and a local broadcast announces it. The camera path depends on tempFile, which survives
 * re-creation through the saved state.
 */
package com.dravora.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beiing.roundimage.CircleImageView;
import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.AccountUpLoadDriverEntity;
import com.dravora.entity.BaseEntity;
import com.dravora.util.DbUtil;
import com.dravora.util.GlideImageLoader;
import com.dravora.util.GsonUtil;
import com.dravora.util.KeyBoardUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.dravora.util.ThreadPoolUtil;
import com.dravora.view.AlertChooser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.view.dialog.CommonDialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.PhotoPickUtils;
import me.iwf.photopicker.utils.FileUtils;

import okhttp3.Call;
import okhttp3.Response;

import top.zibin.luban.Luban;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * differ so the camera and album results are told apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;//拍照
    private static final int REQUEST_SELECT_PIC = 2;//相册选择图片
    /**
     * Camera output file, set in setRequestTakePhoto before the camera starts and read back in
     * onActivityResult for REQUEST_TAKE_PHOTO. It is kept in the saved state, since Android may
     * re-create this screen while the camera runs.
     */
    private File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tempFile is restored before anything else, so a capture that ends after the screen was
        // re-created still finds its output file in onActivityResult.
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
        setContentView(R.layout.activity_user_info);
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initVariable();
        initView();
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {

    }

    /**
     * View references, all assigned in initView.
     */
    CircleImageView img;
    EditText nameEt;
    TextView phoneTv;
    TextView verifyTv;
    ImageView nameEditIv;
    TextView nameEditTv;

    private void initView() {
        img = findViewById(R.id.user_info_img);

        nameEt = findViewById(R.id.user_info_tv1);
        // The nickname field starts read-only and is enabled only while isEditing is true.
        nameEt.setEnabled(false);
        phoneTv = findViewById(R.id.layout21_tv);
        verifyTv = findViewById(R.id.user_info_tv3);

        nameEditIv = findViewById(R.id.user_info_img1);
        nameEditTv = findViewById(R.id.user_info_img2);

        // Only the avatar row, the two nickname controls and the verification row have cases in
        // onClick. Clicks on the other registered rows reach the default branch and do nothing.
        findViewById(R.id.user_info_img_layout).setOnClickListener(this);
        findViewById(R.id.user_info_layout).setOnClickListener(this);
        findViewById(R.id.user_info_img1).setOnClickListener(this);
        findViewById(R.id.user_info_img2).setOnClickListener(this);
        findViewById(R.id.user_info_layout1).setOnClickListener(this);
        findViewById(R.id.user_info_layout2).setOnClickListener(this);
        findViewById(R.id.user_info_layout3).setOnClickListener(this);
    }

    private void initData() {
        // Without a signed-in user there is nothing to show, so the screen closes and the views
        // keep their layout defaults.
        if (getCurrentUser() == null) {
            finish();
            return;
        } else {
            // 头像
            if (!TextUtils.isEmpty(getCurrentUser().realmGet$headUrl())) {
                GlideImageLoader.loadUserImage(this, img, getCurrentUser().realmGet$headUrl());
            } else {
                GlideImageLoader.loadUserImage(this, img, R.drawable.icon_default_avatar);
            }


            //昵称
            if (!TextUtils.isEmpty(getCurrentUser().realmGet$nickName())) {
                nameEt.setText(getCurrentUser().realmGet$nickName());
            }

            //手机号码
            if (!TextUtils.isEmpty(getCurrentUser().realmGet$phone())) {
                phoneTv.setText(getCurrentUser().realmGet$phone());
            }

            // 01001001待提交 01001002待审核 01001003通过 01001004未通过
            if("01001001".equals(getCurrentUser().realmGet$status())){
                verifyTv.setText("待提交");
                verifyTv.setTextColor(ContextCompat.getColor(this, R.color.app_red));
            }else if("01001002".equals(getCurrentUser().realmGet$status())){
                verifyTv.setText("待审核");
                verifyTv.setTextColor(ContextCompat.getColor(this, R.color.app_red));
            }else if("01001003".equals(getCurrentUser().realmGet$status())){
                verifyTv.setText("通过");
                verifyTv.setTextColor(ContextCompat.getColor(this, R.color.user_info_verify_lvse));
            }else if("01001004".equals(getCurrentUser().realmGet$status())){
                verifyTv.setText("未通过");
                verifyTv.setTextColor(ContextCompat.getColor(this, R.color.app_red));
            }

        }
    }

    /**
     * Flipped by both the edit icon and the confirm control. Only one of the two is visible at a
     * time, so the flag and the visible control stay in step.
     */
    boolean isEditing = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_img_layout:
                KeyBoardUtil.hideKeyBoard(UserInfoActivity.this);
                showUpdateUserIconDialog();
                break;
            case R.id.user_info_img1:
                isEditing = !isEditing;
                nameEt.setEnabled(isEditing);
                // The field is cleared on entering edit mode, so an empty field on confirm means
                // nothing new was typed.
                nameEt.setText("");
                nameEditIv.setVisibility(View.GONE);
                nameEditTv.setVisibility(View.VISIBLE);
                KeyBoardUtil.showKeyboard(this);
                break;
            case R.id.user_info_img2:
                isEditing = !isEditing;
                nameEt.setEnabled(isEditing);
                nameEditIv.setVisibility(View.VISIBLE);
                nameEditTv.setVisibility(View.GONE);

                // An empty field restores the stored nickname without any request. Otherwise the
                // typed text is sent as it is, and the field keeps it whatever the server answers.
                if (TextUtils.isEmpty(nameEt.getText().toString())) {
                    nameEt.setText(getCurrentUser().realmGet$nickName());
                } else {
                    updateNickName(nameEt.getText().toString());
                }
                break;
            case R.id.user_info_layout3:
                Intent i = new Intent(this, UserDrivingVerifyActivity.class);
                startActivity(i);
                break;
            default:

                break;
        }
    }

    /**
     * Offers three choices: camera, album or cancel. Each item dismisses the dialog itself. The
     * album path allows one photo, shows a camera tile in the picker, has no preview and hides
     * GIFs, and it reports back under REQUEST_SELECT_PIC.
     */
    private void showUpdateUserIconDialog() {
        new AlertChooser.Builder(this)
                .addItem("拍照", new AlertChooser.OnItemClickListener() {
                    @Override
                    public void OnItemClick(AlertChooser dialog) {
                        dialog.dismiss();
                        setRequestTakePhoto();
                    }
                })
                .addItem("从相册选择", new AlertChooser.OnItemClickListener() {
                    @Override
                    public void OnItemClick(AlertChooser dialog) {
                        PhotoPickUtils.startPick()
                                .setPhotoCount(1)
                                .setShowCamera(true)
                                .setPreviewEnabled(false)
                                .setShowGif(false)
                                .start(UserInfoActivity.this, REQUEST_SELECT_PIC);
                        dialog.dismiss();
                    }
                })
                .setNegativeItem("取消", new AlertChooser.OnItemClickListener() {
                    @Override
                    public void OnItemClick(AlertChooser dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard opened for nickname editing, so it does not stay up when another
        // screen, such as the camera, covers this one.
        KeyBoardUtil.hideKeyBoard(this);
        super.onPause();
    }


    /**
     * 提交用户名的修改
     */
    private void updateNickName(final String nickName) {
        // The progress dialog is closed in both callbacks. Only status "10000" counts as success.
        // On success the in-memory user is changed, then saved, then the broadcast goes out, so
        // the record is stored before listeners hear of it. Other statuses go to doErrorCode, and
        // a body that does not parse shows a generic failure toast.
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        params.put("nickName", nickName);
        OkGo.<String>post(Constant.HTTP_URL_MEMBER_EDIT_INFO)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                showToast("修改成功");
                                getCurrentUser().realmSet$nickName(nickName);
                                DbUtil.updateUserInfo(getCurrentUser());
                                sendLocalBroadcast("com.dravora.userinfo.change");
                            } else {
                                LogUtil.e("昵称修改失败 -->");
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            LogUtil.e("昵称修改失败 -->");
                            showToast("昵称修改失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.e("昵称修改失败 onError -->" + e.toString());
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }

                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tempFile may be null here if the camera was never started; it is stored as is.
        outState.putSerializable("tempFile", tempFile);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and camera captures do nothing. Both paths compress the image with
        // Luban, show the compressed file in the avatar view, then upload that file; an image
        // that cannot be compressed is neither shown nor sent, and the user is asked to pick again.
        if (resultCode == RESULT_OK) {
            String newPathStr = "";
            if (requestCode == REQUEST_SELECT_PIC) {
                // The picker returns its paths under "SELECTED_PHOTOS". Only the first path is
                // used, which matches the one-photo limit set in showUpdateUserIconDialog.
                List<String> mSelectedList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                try {
                    // Luban's get() returns the compressed file. Its path, not the original, is
                    // then shown and uploaded.
                    newPathStr = Luban.with(this).load(new File(mSelectedList.get(0))).get().getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("上传图片数据出错，请重新选择图片");
                    return;
                }
                GlideImageLoader.load(this, newPathStr, img);
                httpUpLoadPic(newPathStr);
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                try {
                    // tempFile is the file the camera wrote into through the content URI handed
                    // out in setRequestTakePhoto. The result Intent is not read on this path.
                    newPathStr = Luban.with(this).load(new File(tempFile.getAbsolutePath())).get().getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("上传图片数据出错，请重新选择图片");
                    return;
                }
                GlideImageLoader.load(this, newPathStr, img);
                httpUpLoadPic(newPathStr);

            }
        }

    }

    /**
     * Without camera permission, the method only asks for it (on Android 6.0 and later) and
     * returns without starting the camera.
     */
    private void setRequestTakePhoto() {

        // 申请相机权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        3);
            }
            return;
        }

        // 启动相机应用
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 系统相机存在
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // 生成缓存图片文件
            tempFile = new File(FileUtils.createRootPath(this) + "/" + System.currentTimeMillis() + ".jpg");
            LogUtil.e(tempFile.getAbsolutePath());
            FileUtils.createFile(tempFile);

            // 生成uri以打开相机
            //7.0内容权限
            Uri uri = FileProvider.getUriForFile(this,
                    FileUtils.getApplicationId(this) + ".provider",
                    tempFile);

            // Read and write access is granted to every app that can handle the capture intent,
            // since it is not known in advance which one the user will pick.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(
                    cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // With EXTRA_OUTPUT the camera writes the full image into tempFile instead of
            // returning it in the result data. This is why onActivityResult reads tempFile.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
        } else {
            Toast.makeText(this, getString(R.string.open_camera_failure), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes the image file into a string on a pool thread, then posts it as the "file" field
     * with type "01004003" in a multipart request with a 30-second connect timeout. On status
     * "10000" a confirmation dialog appears. The new image URL from the response is saved to the
     * user record and broadcast only when that dialog's button is clicked.
     */
    private void httpUpLoadPic(final String path) {
        showDialog();

        ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                String imageStr = StringUtil.getImageStr(path);

                // The string is trimmed before the check, so content made only of whitespace stops
                // the upload just as empty content does.
                if (TextUtils.isEmpty(imageStr.trim())) {
                    closeDialog();
                    showToast("上传图片数据出错，请重新选择图片");
                    return;
                }

                HashMap<String, String> params = getHttpDataMap();
                params.put("type", "01004003");
                params.put("file", imageStr);

                OkGo.<String>post(Constant.HTTP_URL_MEMBER_UPLOAD_PIC).tag(this)
                        .connTimeOut(30 * 1000) // 30s超时时间
                        .params(params)
                        .isMultipart(true)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String string, Call call, Response response) {
                                closeDialog();
                                if (TextUtils.isEmpty(string)) {
                                    showToast(R.string.server_date_error);
                                } else {
                                    final AccountUpLoadDriverEntity entity = GsonUtil.parseJsonWithGson(string, AccountUpLoadDriverEntity.class);
                                    if (entity != null) {
                                        if ("10000".equals(entity.status)) {
                                            LogUtil.e("上传成功");
                                            CommonDialogUtil.showNoTitleDialog(UserInfoActivity.this, "上传头像成功", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    getCurrentUser().realmSet$headUrl(entity.data.memberImg.imgUrl);
                                                    DbUtil.updateUserInfo(getCurrentUser());
                                                    sendLocalBroadcast("com.dravora.userinfo.change");
                                                }
                                            });
                                        } else {
                                            doErrorCode(entity.status, entity.msg);
                                        }
                                    } else {
                                        showToast("上传失败");
                                        LogUtil.e("上传失败 -->");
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
}
