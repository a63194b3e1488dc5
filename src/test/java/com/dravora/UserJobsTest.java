package com.dravora;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.dravora.activity.UserInfoActivity;
import com.dravora.activity.UserLoginPhoneActivity;
import com.dravora.activity.UserLoginPwdActivity;
import com.dravora.activity.UserUpdateInfoActivity;
import com.dravora.util.DbUtil;
import com.dravora.util.SharedPrefUtil;
import com.view.dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs U1-U6: sign-in with the SMS code, the profile, nickname, avatar and driving licence. */
public class UserJobsTest extends AppTest {

    private static final String NEW = "13800000002";

    /** U1: the phone number asks the stand-in for a code; the code screen opens for that number. */
    @Test
    public void phoneNumberGetsACode() {
        Activity pwd = codeScreen(launch(UserLoginPhoneActivity.class), NEW);

        assertTrue(pwd instanceof UserLoginPwdActivity);
        assertTrue(texts(pwd).contains("验证码已发送至 " + NEW));
        assertEquals(NEW, requests("member/getVerCode").get(0).get("phoneNumber").getAsString());
    }

    /** U2: the code the stand-in sent signs the member in; both sign-in screens close. */
    @Test
    public void smsCodeSignsIn() {
        Activity phone = launch(UserLoginPhoneActivity.class);
        Activity pwd = codeScreen(phone, NEW);
        ((EditText) pwd.findViewById(R.id.user_login_pwd_et)).setText(SERVER.smsCode(NEW));
        tap(pwd, R.id.user_login_pwd_go_btn);

        assertEquals("登录成功", toast());
        assertEquals(SERVER.member(NEW).get("tokenId").getAsString(), DbUtil.getUserInfo().realmGet$tokenId());
        assertEquals("1002", MyApplication.getCurrentUser().realmGet$memberId());
        assertTrue(pwd.isFinishing());
        assertTrue(phone.isFinishing());
    }

    /** The sign-in checks: 11 digits, 6 characters, and the code the stand-in sent. */
    @Test
    public void signInChecksTheNumberAndTheCode() {
        Activity phone = launch(UserLoginPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.user_login_phone_et)).setText("1380000000");
        assertFalse(phone.findViewById(R.id.user_login_phone_iv).isEnabled());

        Activity pwd = codeScreen(phone, NEW);
        EditText code = pwd.findViewById(R.id.user_login_pwd_et);
        code.setText("12345");
        assertFalse(pwd.findViewById(R.id.user_login_pwd_go_btn).isEnabled());
        String wrong = SERVER.smsCode(NEW).equals("000000") ? "111111" : "000000";
        code.setText(wrong);
        tap(pwd, R.id.user_login_pwd_go_btn);
        assertEquals("验证码错误", toast());
        assertFalse(pwd.isFinishing());
        assertNull(MyApplication.getCurrentUser());
    }

    /** Slip: the number saved at the last sign-in is shown, so the enabled button sends it. */
    @Test
    public void savedNumberIsShown() {
        SharedPrefUtil.saveString(app(), "phone", NEW);
        Activity phone = launch(UserLoginPhoneActivity.class);

        assertEquals(NEW, ((EditText) phone.findViewById(R.id.user_login_phone_et)).getText().toString());
        tap(phone, R.id.user_login_phone_iv);
        assertEquals(1, requests("member/getVerCode").size());
    }

    /** U3: the profile shows the member and the licence state, and opens the licence screen. */
    @Test
    public void profileShowsTheMember() {
        signedIn("13800000001");
        Activity info = launch(UserInfoActivity.class);

        assertEquals("老司机", ((EditText) info.findViewById(R.id.user_info_tv1)).getText().toString());
        assertTrue(texts(info).contains("13800000001") && texts(info).contains("通过"));
        info.findViewById(R.id.user_info_layout3).performClick();
        assertTrue(texts(follow(info)).contains("驾照审核通过！"));
    }

    /** U4: a new nickname is sent and kept. */
    @Test
    public void nicknameChanges() {
        signedIn("13800000001");
        Activity info = launch(UserInfoActivity.class);
        rename(info, "飞驰");

        assertEquals("修改成功", toast());
        assertEquals("飞驰", SERVER.member("13800000001").get("nickName").getAsString());
        assertEquals("飞驰", DbUtil.getUserInfo().realmGet$nickName());
    }

    /** The nickname checks: an empty field keeps the old name unsent; the server refuses a long one. */
    @Test
    public void nicknameChecks() {
        signedIn("13800000001");
        Activity info = launch(UserInfoActivity.class);
        rename(info, "");
        assertEquals("老司机", ((EditText) info.findViewById(R.id.user_info_tv1)).getText().toString());
        assertEquals(0, requests("member/editInfo").size());

        rename(info, "一二三四五六七八九十一二三四五六");
        assertEquals("昵称格式不正确", toast());
        assertEquals("老司机", DbUtil.getUserInfo().realmGet$nickName());
    }

    /** Slip: a name at the length limit, selected and typed over, takes the new text. */
    @Test
    public void fullNameIsTypedOver() {
        EditText name = launch(new Intent(app(), UserUpdateInfoActivity.class).putExtra("content", "一二三四五六七a"))
                .findViewById(R.id.update_username_et);
        assertEquals("一二三四五六七a", name.getText().toString());
        name.getText().replace(0, name.length(), "飞驰");
        assertEquals("飞驰", name.getText().toString());
    }

    /** U5: a photo from the album, then one from the camera, becomes the avatar. */
    @Test
    public void avatarFromAlbumAndCamera() throws IOException {
        signedIn("13800000001");
        grantPermissions();
        Activity info = launch(UserInfoActivity.class);

        info.findViewById(R.id.user_info_img_layout).performClick();
        tap(dialogView(), "从相册选择");
        pick(info, 2, image(40, 30));
        uploaded(1);
        assertEquals("01004003", requests("member/uploadPic").get(0).get("type").getAsString());
        assertEquals(SERVER.member("13800000001").get("headUrl").getAsString(), DbUtil.getUserInfo().realmGet$headUrl());

        answer(info, takePhoto(info).intent, Activity.RESULT_OK, null);
        uploaded(2);
        assertEquals(30, width(DbUtil.getUserInfo().realmGet$headUrl()));
    }

    /** Slip: the camera's photo becomes the avatar though Android re-created the profile while the camera ran. */
    @Test
    public void cameraPhotoSurvivesARecreatedProfile() throws IOException {
        signedIn("13800000001");
        grantPermissions();
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        IntentForResult camera = takePhoto(info.get());
        info.recreate();
        answer(info.get(), camera.intent, Activity.RESULT_OK, null);
        uploaded(1);
        assertEquals(30, width(DbUtil.getUserInfo().realmGet$headUrl()));
    }

    /** U6: three licence photos go up in their slots' order, whatever the order they were picked in; review begins. */
    @Test
    public void licencePhotosGoUpInTheirOrder() throws IOException {
        signedIn(NEW);
        grantPermissions();
        Activity verify = licenceScreen();
        pickSlot(verify, R.id.layout3_btn, 3, image(30, 10));
        pickSlot(verify, R.id.layout1_btn, 1, image(10, 10));
        pickSlot(verify, R.id.layout2_btn, 2, image(20, 10));
        verify.findViewById(R.id.app_guide_btn).performClick();
        uploaded(1);

        assertTrue(verify.isFinishing());
        assertEquals("01001002", DbUtil.getUserInfo().realmGet$status());
        assertEquals("01001002", SERVER.member(NEW).get("status").getAsString());
        assertEquals(Arrays.asList(10, 20, 30), Arrays.asList(width(DbUtil.getUserInfo().realmGet$imgUrl()),
                width(DbUtil.getUserInfo().realmGet$imgUrl1()), width(DbUtil.getUserInfo().realmGet$imgUrl2())));
    }

    /** The licence checks: every slot needs a photo. */
    @Test
    public void licenceNeedsEverySlot() {
        signedIn(NEW);
        grantPermissions();
        Activity verify = licenceScreen();
        pickSlot(verify, R.id.layout1_btn, 1, image(10, 10));
        pickSlot(verify, R.id.layout2_btn, 2, image(10, 10));
        tap(verify, R.id.app_guide_btn);

        assertEquals("请选择需要上传的图片", toast());
        assertEquals(0, requests("member/uploadPic").size());
    }

    /** Slip: a picked photo that cannot be read (gone since) is not sent as a blank upload, for the avatar and the licence. */
    @Test
    public void photosThatCannotBeReadAreNotSent() {
        signedIn(NEW);
        grantPermissions();
        File gone = new File(app().getCacheDir(), "gone.jpg");
        Activity info = launch(UserInfoActivity.class);
        info.findViewById(R.id.user_info_img_layout).performClick();
        tap(dialogView(), "从相册选择");
        pick(info, 2, gone);
        waitFor(() -> "上传图片数据出错，请重新选择图片".equals(toast()));

        Activity verify = licenceScreen();
        pickSlot(verify, R.id.layout1_btn, 1, gone);
        pickSlot(verify, R.id.layout2_btn, 2, gone);
        pickSlot(verify, R.id.layout3_btn, 3, gone);
        MyApplication.showToast("");
        verify.findViewById(R.id.app_guide_btn).performClick();
        waitFor(() -> "上传图片数据出错，请重新选择图片".equals(toast()));
        assertEquals(0, requests("member/uploadPic").size());
    }

    private Activity codeScreen(Activity phone, String number) {
        ((EditText) phone.findViewById(R.id.user_login_phone_et)).setText(number);
        phone.findViewById(R.id.user_login_phone_iv).performClick();
        return follow(phone);
    }

    /** Taps 拍照 on the profile; the phone's camera app writes a 30 x 40 photo where it is asked to. */
    private IntentForResult takePhoto(Activity info) throws IOException {
        // FileProvider keeps the folders it met first, which may be an earlier test's.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.camera", "Camera"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.camera", "Camera"), capture);
        info.findViewById(R.id.user_info_img_layout).performClick();
        tap(dialogView(), "拍照");
        IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (OutputStream out = app().getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(image(30, 40).toPath(), out);
        }
        return camera;
    }

    private void rename(Activity info, String name) {
        info.findViewById(R.id.user_info_img1).performClick();
        ((EditText) info.findViewById(R.id.user_info_tv1)).setText(name);
        tap(info, R.id.user_info_img2);
    }

    private Activity licenceScreen() {
        Activity info = launch(UserInfoActivity.class);
        info.findViewById(R.id.user_info_layout3).performClick();
        return follow(info);
    }

    private void pickSlot(Activity verify, int button, int requestCode, File photo) {
        verify.findViewById(button).performClick();
        pick(verify, requestCode, photo);
    }

    /** The photo picker, started for {@code requestCode}, answers with {@code photo}. */
    private void pick(Activity from, int requestCode, File photo) {
        IntentForResult picker = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        answer(from, picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(photo.getAbsolutePath()))));
    }

    /** Waits for the upload number {@code n} and confirms the dialog that tells of its success. */
    private void uploaded(int n) {
        waitFor(() -> requests("member/uploadPic").size() == n && dialog() instanceof CommonDialog && dialog().isShowing());
        confirm();
    }

    /** The width of the image the stand-in serves at {@code url}. */
    private static int width(String url) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options.outWidth;
    }
}
