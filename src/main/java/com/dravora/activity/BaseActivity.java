/*
 * Provides the shared base for the app's screens. Each instance registers with the application
 * object on create and unregisters on destroy, locks portrait orientation, and reports resume and
 * pause to the analytics agent. Subclasses get helpers that open screens, show confirm dialogs,
 * start payment, and gate actions on login, member type and licence status, all read from the
 * application's current user. httpGetUserInfo fetches the member profile and flattens it into a
 * UserInfoEntity for a caller callback, while doErrorCode maps server codes to error screens, a
 * re-login dialog or a toast. Every logout path goes through clearLocalUserInfo.
 */
package com.dravora.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dravora.Constant;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.entity.HttpUserInfoEntity;
import com.dravora.entity.UserInfoEntity;
import com.dravora.entity.VersionEntity;
import com.dravora.service.MainService;
import com.dravora.util.DbUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.PhoneUtil;
import com.dravora.util.SharedPrefUtil;
import com.dravora.util.UmengConfigUtil;
import com.dravora.view.Loadingdialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;
import com.view.dialog.CommonDialogUtil;

import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the object returned by MyApplication.getContext(), so it is null before
     * onCreate and is not this activity; dialogs are built with the activity itself instead.
     */
    protected Context mContext;
    /**
     * Created lazily by showDialog or getLoadingDialog and then reused for the life of this
     * activity.
     */
    private Loadingdialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with removeActivity in onDestroy, so the application's activity list holds this
        // screen only between these two callbacks.
        MyApplication.getContext().addActivity(this);
        super.onCreate(savedInstanceState);
        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = MyApplication.getContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.getContext().removeActivity(this);
        super.onDestroy();
    }

    /**
     * The Intent carries only the action and no extras; only receivers registered through
     * LocalBroadcastManager for that action get it.
     */
    public void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action));
    }

    public void showDialogTips(String tips) {
        CommonDialogUtil.showNoTitleDialog(this, tips, null);
    }

    /**
     * Confirming opens the pay screen with the id under the "orderId" extra; the second listener
     * is null, so cancelling only closes the dialog.
     */
    protected void showNoFinishOrderDialog(final String orderId) {
        CommonDialogUtil.showNoTitleDialog(this, "您有一个未支付的订单，前去支付？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(BaseActivity.this, EzzyNowPayActivity.class);
                it.putExtra("orderId", orderId);
                startActivity(it);
            }
        }, null);
    }

    protected void showOkVersionDialog(VersionEntity versionEntity) {
        CommonDialogUtil.showNoTitleDialog(this, versionEntity.data.versionInfo.information, null);
    }

    protected void showVersionDialog(VersionEntity versionEntity) {
        CommonDialogUtil.showNoTitleDialog(this, versionEntity.data.versionInfo.information, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, null);
    }

    /**
     * Confirming clears all local user data and shows a toast, but stays on the current screen.
     */
    protected void showExitUserDialog() {
        CommonDialogUtil.showNoTitleDialog(this, "是否确认退出?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLocalUserInfo();
                showToast("退出成功");
            }
        }, null);
    }

    protected void showContactPhoneDialog() {
        CommonDialogUtil.showNoTitleDialog(this, String.format("拨打电话：%s", "4000000000"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.callPhoneNOAct(BaseActivity.this, "4000000000");
            }
        }, null);
    }

    /**
     * Uses the overload with only a confirm listener; confirming clears local user data and then
     * opens the phone login screen.
     */
    protected void showForceExitUserDialog() {
        CommonDialogUtil.showNoTitleDialog(this, "当前账号已在其它地方登录，请重新登录。", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLocalUserInfo();
                goActivity(UserLoginPhoneActivity.class);
            }
        });
    }

    public UserInfoEntity getCurrentUser() {
        return MyApplication.getCurrentUser();
    }

    /**
     * The broadcasts go out last, so by the time receivers hear "userinfo.change" and "login.out"
     * the current user, the database and the "initOrderInfo" preference (set to an empty string)
     * have already been cleared and MainService task 5 has been queued.
     */
    private void clearLocalUserInfo() {
        MyApplication.clearCurrentUser();
        DbUtil.clearDb();
        SharedPrefUtil.saveString(mContext, "initOrderInfo", "");
        MainService.newTask(5);
        sendLocalBroadcast("com.dravora.userinfo.change");
        sendLocalBroadcast("com.dravora.userinfo.login.out");
    }

    /**
     * Returns false and opens the phone login screen when no user is stored; this screen is not
     * finished, so callers must stop their own action on false.
     */
    protected boolean isUserLogin() {
        if (getCurrentUser() == null) {
            startActivity(new Intent(this, UserLoginPhoneActivity.class));
            return false;
        }
        return true;
    }

    /**
     * Needs a current user, because getCurrentUser() is dereferenced without a check, so call
     * isUserLogin first. Only the code "LX100009" is refused, which also covers the LX100004
     * accounts that httpGetUserInfo rewrites to it.
     */
    protected boolean isUserBuyVip() {
        //ezzy会员不同，那么他还不是ezzy会员，跳转到账户界面，让他去充值
        if ("LX100009".equals(getCurrentUser().memberTypeCode)) {
            CommonDialogUtil.showNoTitleDialog(this, "您还不是ezzy会员，成为会员后才能使用车辆。前去购买？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goActivity(AccountNormalInfoActivity.class);
                }
            }, null);
            return false;
        }

        return true;
    }

    /**
     * Needs a current user, as in isUserBuyVip. The first two status codes lead to the upload
     * prompt and the third to the review prompt. Any other status, null included, returns true,
     * because equals on a literal is false for null.
     */
    protected boolean isDrivingVerify() {
        //我们订车还需要验证是否驾驶证信息有效，如果无效，那么不能订车
        if ("01001001".equals(getCurrentUser().status)
                || "01001004".equals(getCurrentUser().status)) {

            CommonDialogUtil.showNoTitleDialog(this, "订车需上传驾照，前去上传？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengConfigUtil.doEvent(mContext, UmengConfigUtil.book_verify_yes);
                    goActivity(UserDrivingVerifyActivity.class);
                }
            }, null);
            return false;
        } else if ("01001002".equals(getCurrentUser().status)) {
            CommonDialogUtil.showNoTitleDialog(this, "驾照正在审核，前去查看？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengConfigUtil.doEvent(mContext, UmengConfigUtil.book_verify_no);
                    goActivity(UserDrivingVerifyActivity.class);
                }
            }, null);
            return false;
        }

        return true;
    }

    /**
     * Outcomes for the callback: onSuccess only when status is "10000" and both data and
     * memberInfo are present; onError with the server's own status and msg for any other parsed
     * reply; "9998" when the body does not parse; "9999" on a transport failure.
     */
    protected void httpGetUserInfo(String memberId, final String tokenId, final getUserInfoCallBack callback) {

        LinkedHashMap<String, String> params = getHttpDataMap();
        params.put("memberId", memberId);
        params.put("tokenId", tokenId);

        // The query string is built from the shared request map plus memberId and tokenId. The
        // request is tagged with this activity so OkGo can cancel it by that tag.
        GetRequest request = OkGo.<String>get(Constant.HTTP_URL_MEMBER_GET_INFO +
                HttpUtil.getParams(params)).tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                HttpUserInfoEntity entity = GsonUtil.parseJsonWithGson(json,
                        HttpUserInfoEntity.class);
                if (entity != null) {
                    if ("10000".equals(entity.status) && entity.data != null
                            && entity.data.memberInfo != null) {
                        UserInfoEntity userInfoEntity = new UserInfoEntity();
                        userInfoEntity.memberId = entity.data.memberInfo.id;
                        // The token comes from the caller's argument, not from the response.
                        userInfoEntity.tokenId = tokenId;
                        userInfoEntity.birthday = entity.data.memberInfo.birthday;
                        userInfoEntity.phone = entity.data.memberInfo.phone;
                        userInfoEntity.age = entity.data.memberInfo.age;
                        //LX100004类型但押金为0的会员按LX100009处理
                        if ("LX100004".equals(entity.data.memberInfo.memberTypeCode) && 0 == Float.parseFloat(entity.data.account.deposit)) {
                            // Example: memberTypeCode "LX100004" with deposit "0.00" parses to 0.0
                            // and is stored as "LX100009", so isUserBuyVip later refuses it; with
                            // deposit "500" the code stays "LX100004".
                            userInfoEntity.memberTypeCode = "LX100009";
                        } else {
                            userInfoEntity.memberTypeCode = entity.data.memberInfo.memberTypeCode;
                        }
                        userInfoEntity.memberTypeName = entity.data.memberInfo.memberTypeName;
                        userInfoEntity.headUrl = entity.data.headImg.imgUrl;
                        userInfoEntity.nickName = entity.data.memberInfo.nickName;
                        userInfoEntity.status = entity.data.memberInfo.status;
                        userInfoEntity.rechargeBalance = entity.data.account.rechargeBalance;
                        userInfoEntity.deposit = entity.data.account.deposit;
                        userInfoEntity.peccancyCount = entity.data.account.peccancyCount;
                        userInfoEntity.imgUrl = entity.data.memberImgInfo.imgUrl;
                        userInfoEntity.imgUrl1 = entity.data.memberImgInfo.imgUrl1;
                        userInfoEntity.imgUrl2 = entity.data.memberImgInfo.imgUrl2;
                        userInfoEntity.qualified = entity.data.memberImgInfo.qualified;
                        userInfoEntity.qualified1 = entity.data.memberImgInfo.qualified1;
                        userInfoEntity.qualified2 = entity.data.memberImgInfo.qualified2;
                        userInfoEntity.remarks = entity.data.memberInfo.remarks;
                        userInfoEntity.balance = entity.data.account.balance;
                        userInfoEntity.startDate = entity.data.startDate;
                        userInfoEntity.endDate = entity.data.endDate;
                        userInfoEntity.unReadMsgCount = entity.data.unReadMsgCount;
                        userInfoEntity.couponsCount = entity.data.account.couponsCount;

                        callback.onSuccess(userInfoEntity);
                    } else {
                        callback.onError(entity.status, entity.msg);
                    }
                } else {
                    callback.onError("9998", getString(R.string.server_date_error));
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                callback.onError("9999", getString(R.string.http_no_net_tip));
            }
        });
    }

    /**
     * The activity request code is the orderType with its first two characters dropped, parsed as
     * an int; for example "1203" gives "03" and then 3. The orderType must therefore be at least
     * three characters long, all digits from the third on.
     */
    public void goPay(String money, String code, String requestCode) {
        Intent intent = new Intent(this, AccountPayActivity.class);
        intent.putExtra("orderType", requestCode);
        intent.putExtra("money", money);
        intent.putExtra("code", code);
        startActivityForResult(intent, Integer.parseInt(String.valueOf(requestCode).substring(2)));
    }

    /**
     * Same as the overload above, but also puts the order id under "orderId" for the pay screen.
     */
    public void goPay(String money, String code, String requestCode, String orderId) {
        Intent intent = new Intent(this, AccountPayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", requestCode);
        intent.putExtra("money", money);
        intent.putExtra("code", code);
        startActivityForResult(intent, Integer.parseInt(String.valueOf(requestCode).substring(2)));
    }

    protected void goWebUrl(String title, String url, boolean isAutoTitle) {
        Intent it = new Intent(BaseActivity.this, AppWebViewActivity.class);
        it.putExtra("title", title);
        it.putExtra("url", url);
        it.putExtra("isAutoTitle", isAutoTitle);
        startActivity(it);
    }

    /**
     * The extra isContactPhone flag is passed on to AppWebViewActivity; the three-argument
     * overload leaves it unset.
     */
    protected void goWebUrl(String title, String url, boolean isAutoTitle, boolean isContactPhone) {
        Intent it = new Intent(BaseActivity.this, AppWebViewActivity.class);
        it.putExtra("title", title);
        it.putExtra("url", url);
        it.putExtra("isAutoTitle", isAutoTitle);
        it.putExtra("isContactPhone", isContactPhone);
        startActivity(it);
    }

    protected void goActivity(Class<?> cls) {
        Intent it = new Intent(BaseActivity.this, cls);
        startActivity(it);
    }

    /**
     * finish() here is the overridden version, so the slide-out animation plays.
     */
    protected void goActivityAndFinish(Class<?> cls) {
        Intent it = new Intent(BaseActivity.this, cls);
        startActivity(it);
        finish();
    }

    protected void goActivityForResult(Class<?> cls, int requestCode) {
        Intent it = new Intent(BaseActivity.this, cls);
        startActivityForResult(it, requestCode);
    }

    protected LinkedHashMap<String, String> getHttpDataMap() {
        return MyApplication.getHttpDataMap();
    }

    /**
     * 处理返回的错误码
     */
    public void doErrorCode(String errorCode, String errorMsg) {
        if ("10004".equals(errorCode)) {
            closeDialog();
            Intent it = new Intent(this, AppErrorActivity.class);
            it.putExtra("type", "0");
            startActivity(it);
        } else if ("10006".equals(errorCode)) {
            Intent it = new Intent(this, AppErrorActivity.class);
            it.putExtra("type", "1");
            startActivity(it);
        } else if ("10005".equals(errorCode)) { //登录状态失效
            CommonDialogUtil.showNoTitleDialog(BaseActivity.this, "您的登录状态已失效，请重新登录。", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearLocalUserInfo();
                    goActivity(UserLoginPhoneActivity.class);
                }
            });
        } else if ("10007".equals(errorCode)) {
            Intent it = new Intent(this, AppErrorActivity.class);
            it.putExtra("type", "3");
            startActivity(it);
        } else if ("10013".equals(errorCode)) {
            Intent it = new Intent(this, AppErrorActivity.class);
            it.putExtra("type", "4");
            startActivity(it);
        } else {
            showToast(errorMsg);
        }
    }

    public void showToast(int msg) {
        MyApplication.showToast(msg);
    }

    public void showToast(String msg) {
        MyApplication.showToast(msg);
    }

    /**
     * Skipped while finishing, so no window is attached to a closing activity. Repeat calls reuse
     * one dialog and never stack it.
     */
    public void showDialog() {
        if (isFinishing())
            return;
        if (dialog == null)
            dialog = new Loadingdialog(this);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Unlike showDialog, this builds the dialog even while finishing and does not show it.
     */
    protected Loadingdialog getLoadingDialog() {
        if (dialog == null) {
            dialog = new Loadingdialog(this);
        }
        return dialog;
    }

    /**
     * 标题栏返回按钮
     *
     * @param view
     */
    public void titleClickBack(View view) {
        // Goes through onBackPressed, so the main screen's exit handling applies here too.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called: the main screen delegates to its own exit(), and
        // every other screen finishes with the slide animation.
        if (this instanceof MainActivity) {
            ((MainActivity) this).exit();
        } else {
            finish();
        }
    }

    /**
     * Every finish(), including those from goActivityAndFinish and onBackPressed, plays the noanim
     * / exit_leftttoight transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.noanim, R.anim.exit_leftttoight);
    }

    /**
     * Calls super.finish() directly to skip the override's slide-out and use the push-down
     * animation instead.
     */
    public void downAnimationFinish() {
        super.finish();
        overridePendingTransition(R.anim.noanim, R.anim.push_down_out);
    }

    /**
     * Calls super.finish() directly, so no custom transition is set.
     */
    public void noAnimationFinish() {
        super.finish();
    }


    /**
     * Callers get exactly one of these two methods for each httpGetUserInfo call.
     */
    public interface getUserInfoCallBack {
        void onSuccess(UserInfoEntity userInfo);

        void onError(String code, String msg);
    }
}
