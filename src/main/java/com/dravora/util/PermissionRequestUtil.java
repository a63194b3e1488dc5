/*
 * Wraps one AndPermission request for coarse and fine location plus external storage read and
 * write, reporting the outcome to the PermissionCallback given at construction. request starts the
 * flow; the library then calls permissionListener with the result and rationaleListener when it
 * shows an explanation first. onFailure fires before any settings dialog appears, so the callback
 * runs even if the user then goes to settings.
 */
package com.dravora.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class PermissionRequestUtil {

    /**
     * The listener forwards only results carrying this code to the callback.
     */
    private static final int REQUEST_CODE_PERMISSION_APP = 100;
    /**
     * Passed to defaultSettingDialog as the request code of the settings screen it opens.
     */
    private static final int REQUEST_CODE_SETTING = 300;
    /**
     * Held for the whole life of this object and used for the request and both dialogs.
     */
    private Activity act;
    private PermissionCallback mCallback;

    public PermissionRequestUtil(Activity act, PermissionCallback callback) {
        this.act = act;
        mCallback = callback;
    }

    public void request() {
        AndPermission.with(act)
                .requestCode(REQUEST_CODE_PERMISSION_APP)
                .permission("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .callback(permissionListener)
                // Rationale screen shown before requesting the permissions again.
                .rationale(rationaleListener)
                .start();
    }

    /**
     * Field initialisers run before the constructor body, so both listeners exist before request
     * can be called; mCallback is read only when a result arrives.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_APP:
                    mCallback.onSuccessful();
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_APP:
                    mCallback.onFailure();
                    break;
            }

            // Checked for every failure, whatever the code; true when the user chose not to be
            // asked again, so only the settings page can grant it.
            if (AndPermission.hasAlwaysDeniedPermission(act, deniedPermissions)) {
                // Dialog leading to the permission settings page.
                AndPermission.defaultSettingDialog(act, REQUEST_CODE_SETTING)
                        .setTitle("权限申请失败")
                        .setMessage("我们需要您的位置定位权限，方便帮您匹配附近车辆，请您到设置页面手动授权，否则功能无法正常使用！")
                        .setPositiveButton("好，去设置")
                        .show();
            }
        }
    };

    private RationaleListener rationaleListener = new RationaleListener() {
        // Runs when the user has denied before. Only the buttons close the dialog (back and taps
        // outside do not), and each calls exactly one of resume or cancel, so the pending request
        // is always finished.
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // 这里使用自定义对话框
            AlertDialog.newBuilder(act)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage("您已拒绝过定位权限，没有定位权限无法为您推荐附近车辆，赶快定位权限给我！")
                    .setPositiveButton("好，给你", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // 如果用户继续：
                            rationale.resume();
                        }
                    })
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // 如果用户中断：
                            rationale.cancel();
                        }
                    }).show();
        }
    };

    /**
     * Gets one call per result for REQUEST_CODE_PERMISSION_APP: onSuccessful when granted,
     * onFailure otherwise.
     */
    public interface PermissionCallback {
        void onSuccessful();

        void onFailure();
    }
}
