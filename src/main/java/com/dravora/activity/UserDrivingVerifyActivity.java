/*
 * Lets the signed-in user upload three verification photos, or view the ones already on file,
 * depending on the status string stored on the current user. initData picks one of four screen
 * states from that status. Tapping a slot goes through checkCameraPermission and goSelectPhoto to
 * the photo picker, and onActivityResult stores the chosen path in urlMap and previews it. The
 * submit button runs httpCommitPic, which checks urlMap and hands an ordered list to httpUpLoadPic
 * to compress and post. urlMap and currentRequestPicCode are the state these steps share.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.AccountUpLoadDriverEntity;
import com.dravora.util.DbUtil;
import com.dravora.util.GlideImageLoader;
import com.dravora.util.GsonUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.dravora.util.TextViewSpanUtil;
import com.dravora.util.ThreadPoolUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.view.dialog.CommonDialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.iwf.photopicker.PhotoPickUtils;

import okhttp3.Call;
import okhttp3.Response;

import top.zibin.luban.Luban;

/**
 * 机动车驾驶证上传
 */
public class UserDrivingVerifyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Preview images for slots 0, 1 and 2, which are the urlMap keys.
	 */
	ImageView img1;
	ImageView	img2;
	ImageView	img3;
	TextView	titleView;
	Button btn;
	/**
	 * Tap targets over each slot; made INVISIBLE when a slot must not be replaced.
	 */
	View view1;
	View view2;
	View view3;
	/**
	 * Maps slot index 0–2 to a local picked path. A TreeMap keeps keys ascending, so iteration and
	 * size checks follow slot order. Outside the rejected state, entries exist only for slots
	 * actually picked, so size() counts the picked slots.
	 */
	Map<Integer,String> urlMap;

	private static final int REQUEST_PIC_ONE = 1;
	private static final int REQUEST_PIC_TWO = 2;
	private static final int REQUEST_PIC_THREE = 3;
	/**
	 * Shares the value 1 with REQUEST_PIC_ONE without clashing, because permission results and
	 * picker results arrive in different callbacks.
	 */
	private static final int REQUEST_CAMERA_PERMISSION_CODE = 1;
	/**
	 * 当前请求图片code
	 */
	private int currentRequestPicCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drivinglicense_verify);
		// Order matters: initData writes to urlMap and to the views, so both must exist first.
		initVariable();
		initView();
		initData();

		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	private void initVariable(){
		urlMap = new TreeMap<>();
	}

	/**
	 * Every clickable view here is routed to onClick and told apart by id.
	 */
	private void initView(){
		TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
		titleRightTv.setText("联系客服");
		titleRightTv.setVisibility(View.VISIBLE);
		titleRightTv.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title2);
		img1 = (ImageView) findViewById(R.id.layout1_img);
		img2 = (ImageView) findViewById(R.id.layout2_img);
		img3 = (ImageView) findViewById(R.id.layout3_img);
		btn = (Button) findViewById(R.id.app_guide_btn);
		view1 = findViewById(R.id.layout1_btn);
		view2 = findViewById(R.id.layout2_btn);
		view3 = findViewById(R.id.layout3_btn);
		view1.setOnClickListener(this);
		view2.setOnClickListener(this);
		view3.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	/**
	 * A status matching none of the four strings leaves the layout defaults and an empty urlMap.
	 * With no user the activity finishes and configures nothing.
	 */
	private void initData(){
		if(getCurrentUser() == null){
			finish();
		}else if("01001001".equals(getCurrentUser().realmGet$status())){
			titleView.setText("请提交机动车驾驶证正面、副页，身份证正面，以及手持身份证正面照片供审核。");
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			view3.setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);
		}else if("01001002".equals(getCurrentUser().realmGet$status())){
			titleView.setText("驾照审核中，工作人员会在 24 小时内完成审核，请耐心等待。");
			if(!TextUtils.isEmpty(getCurrentUser().realmGet$imgUrl())){
				GlideImageLoader.loadDrivingLicenseImage(this,img1,getCurrentUser().realmGet$imgUrl());
			}
			if(!TextUtils.isEmpty(getCurrentUser().realmGet$imgUrl1())){
				GlideImageLoader.loadDrivingLicenseImage(this,img2,getCurrentUser().realmGet$imgUrl1());
			}
			if(!TextUtils.isEmpty(getCurrentUser().realmGet$imgUrl2())){
				GlideImageLoader.loadDrivingLicenseImage(this,img3,getCurrentUser().realmGet$imgUrl2());
			}
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			btn.setVisibility(View.GONE);
			findViewById(R.id.bottom_view).setVisibility(View.GONE);
		}else if("01001003".equals(getCurrentUser().realmGet$status())){
			titleView.setText("驾照审核通过！您可以正常使用 EZZY 的各项服务 :)");
			if(!TextUtils.isEmpty(getCurrentUser().realmGet$imgUrl())){
				GlideImageLoader.loadDrivingLicenseImage(this,img1,getCurrentUser().realmGet$imgUrl());
			}
			if(!TextUtils.isEmpty(getCurrentUser().realmGet$imgUrl1())){
				GlideImageLoader.loadDrivingLicenseImage(this,img2,getCurrentUser().realmGet$imgUrl1());
			}
			if(!TextUtils.isEmpty(getCurrentUser().realmGet$imgUrl2())){
				GlideImageLoader.loadDrivingLicenseImage(this,img3,getCurrentUser().realmGet$imgUrl2());
			}
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			btn.setVisibility(View.GONE);
			findViewById(R.id.bottom_view).setVisibility(View.GONE);
		}else if("01001004".equals(getCurrentUser().realmGet$status())){
			// Remark from the server, or the literal "null" when empty, so that the span below
			// still has a length.
			String tipsStr = getCurrentUser().realmGet$remarks();
			if(StringUtil.isEmpty(tipsStr)){
				tipsStr = "null";
			}
			// The span starts after the 8-character prefix and runs over the remark plus the
			// following "。". For a 4-character remark it covers indices 8 to 13; for the "null"
			// fallback it covers 5 characters.
			TextViewSpanUtil.setTextSpan(titleView, String.format("驾照审核未通过！%s。\r\n如有问题请联系客服。",tipsStr), 8,8+tipsStr.length()+1);
			// Each slot reopens only when its qualified flag is false. Accepted slots stay locked
			// and show the stored server image.
			if(!getCurrentUser().realmGet$qualified()){
				view1.setVisibility(View.VISIBLE);
			}else{
				view1.setVisibility(View.INVISIBLE);
				if(!TextUtils.isEmpty(getCurrentUser().realmGet$imgUrl())){
					GlideImageLoader.loadDrivingLicenseImage(this,img1,getCurrentUser().realmGet$imgUrl());
				}
			}

			if(!getCurrentUser().realmGet$qualified1()){
				view2.setVisibility(View.VISIBLE);
			}else{
				view2.setVisibility(View.INVISIBLE);
				if(!TextUtils.isEmpty(getCurrentUser().realmGet$imgUrl1())){
					GlideImageLoader.loadDrivingLicenseImage(this,img2,getCurrentUser().realmGet$imgUrl1());
				}
			}

			if(!getCurrentUser().realmGet$qualified2()){
				view3.setVisibility(View.VISIBLE);
			}else{
				view3.setVisibility(View.INVISIBLE);
				if(!TextUtils.isEmpty(getCurrentUser().realmGet$imgUrl2())){
					GlideImageLoader.loadDrivingLicenseImage(this,img3,getCurrentUser().realmGet$imgUrl2());
				}
			}
			btn.setVisibility(View.VISIBLE);
			// Prefilling with "" gives urlMap a size of 3 and positions 0–2 up front. Accepted
			// slots are then sent as empty strings and keep their place in the upload list.
			urlMap.put(0,"");
			urlMap.put(1,"");
			urlMap.put(2,"");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.layout1_btn:
				checkCameraPermission(REQUEST_PIC_ONE);
				break;
			case R.id.layout2_btn:
				checkCameraPermission(REQUEST_PIC_TWO);
				break;
			case R.id.layout3_btn:
				checkCameraPermission(REQUEST_PIC_THREE);
				break;
			case R.id.app_guide_btn:
				httpCommitPic();
				break;
			case R.id.title_right_tv:
				showContactPhoneDialog();
				break;
		}
	}

	/**
	 * Blocks submission until every slot that needs a photo has one. It assumes the current user
	 * is non-null.
	 */
	private void httpCommitPic(){
		boolean isSelectedPicAll = true;
		// Rejected state: a slot fails only when it is empty and not yet qualified. For example,
		// with slot 1 accepted, picks for slots 0 and 2 are enough.
		if("01001004".equals(getCurrentUser().realmGet$status())){
			for(int i = 0; i < urlMap.size(); i++){
				if(i == 0 && TextUtils.isEmpty(urlMap.get(i)) && !getCurrentUser().realmGet$qualified()){
					isSelectedPicAll = false;
				}else if(i == 1 && TextUtils.isEmpty(urlMap.get(i)) && !getCurrentUser().realmGet$qualified1()){
					isSelectedPicAll = false;
				}else if(i == 2 && TextUtils.isEmpty(urlMap.get(i)) && !getCurrentUser().realmGet$qualified2()){
					isSelectedPicAll = false;
				}

				if(!isSelectedPicAll){
					break;
				}
			}
		}else{
			// Other states: since keys are added only by picking, size 3 means all three slots are
			// picked. Picking slots 0 and 2 gives size 2 and shows the toast.
			if(urlMap.size() < 3){
				isSelectedPicAll = false;
			}else{
				isSelectedPicAll = true;
			}
		}

		if(!isSelectedPicAll){
			showToast("请选择需要上传的图片");
		}else{
			// The map values are turned into a list in key order (slot 0, 1, 2), which is the order
			// the upload expects, whatever the order the slots were picked in.
			List<String> mapValuesList = StringUtil.convertMapToArrayList(urlMap);
			httpUpLoadPic(mapValuesList);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data is ignored. Only the first returned path is used, and
		// picking a slot again overwrites its entry.
		if (resultCode == RESULT_OK && data != null) {
			List<String> pathList = data.getStringArrayListExtra("SELECTED_PHOTOS");
			if(pathList != null && pathList.size() != 0 && !TextUtils.isEmpty(pathList.get(0))){
				if (requestCode == REQUEST_PIC_ONE){
					LogUtil.e("REQUEST_PIC_ONE path-->" + pathList.get(0));
					urlMap.put(0,pathList.get(0));
					GlideImageLoader.loadDrivingLicenseImage(this,img1,pathList.get(0));
				}else if(requestCode == REQUEST_PIC_TWO){
					LogUtil.e("REQUEST_PIC_TWO path-->" + pathList.get(0));
					urlMap.put(1,pathList.get(0));
					GlideImageLoader.loadDrivingLicenseImage(this,img2,pathList.get(0));
				}else if(requestCode == REQUEST_PIC_THREE){
					LogUtil.e("REQUEST_PIC_THREE path-->" + pathList.get(0));
					urlMap.put(2,pathList.get(0));
					GlideImageLoader.loadDrivingLicenseImage(this,img3,pathList.get(0));
				}
			}
		}
	}

	/**
	 * The progress dialog is shown on the caller's thread before the compression and request move
	 * to the pool thread.
	 */
	private void httpUpLoadPic(final List<String> files){
		showDialog();
		ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
			@Override
			public void run() {
				// The output keeps one entry per input, in the same order. A blank input becomes
				// an empty string, so each position still matches its slot. A picked image that
				// fails to compress stops the upload, and the user is asked to pick again.
				List<String> pathList = new ArrayList<String>();
				for(String pathStr : files){
					LogUtil.e("pathStr -->" + pathStr);
					if(!TextUtils.isEmpty(pathStr)){
						String newPathStr = "";
						try {
							newPathStr = Luban.with(UserDrivingVerifyActivity.this).load(new File(pathStr)).get().getAbsolutePath();
						} catch (IOException e) {
							e.printStackTrace();
							closeDialog();
							showToast("上传图片数据出错，请重新选择图片");
							return;
						}
						if(!TextUtils.isEmpty(newPathStr)){
							pathList.add(newPathStr);
						}else{
							pathList.add("");
						}
					}else{
						pathList.add("");
					}
				}
				// Commas and spaces are stripped before the emptiness check, so a joined string of
				// separators alone, as when every entry is blank, counts as empty and no request
				// is sent.
				String imgStr	= StringUtil.getPicStr(pathList);
				if(TextUtils.isEmpty(imgStr.replace(",", "").trim())){
					closeDialog();
					showToast("上传图片数据出错，请重新选择图片");
				}else{
					// Common request fields from getHttpDataMap are sent with the joined paths and
					// a fixed type code as a multipart post with a 30-second connect timeout.
					HashMap<String, String> params = getHttpDataMap();
					params.put("file", imgStr);
					params.put("type", "01004001");
					OkGo.<String>post(Constant.HTTP_URL_MEMBER_UPLOAD_PIC)
							.tag(this)
							.connTimeOut(30000)
							.params(params)
							.isMultipart(true)
							.execute(new StringCallback() {
								@Override
								public void onSuccess(String string, Call call, Response response) {
									closeDialog();
									if(TextUtils.isEmpty(string)){
										showToast(R.string.server_date_error);
									}else{
										final AccountUpLoadDriverEntity entity = GsonUtil.parseJsonWithGson(string,AccountUpLoadDriverEntity.class);
										if(entity != null){
											// Only "10000" counts as success. Any other status and
											// message are handed to doErrorCode.
											if("10000".equals(entity.status)){
												LogUtil.e("上传成功");
												CommonDialogUtil.showNoTitleDialog(UserDrivingVerifyActivity.this, "驾照上传成功，工作人员会在 24 小时内完成审核，请耐心等待。", new View.OnClickListener() {
													// The stored user changes only when this dialog's
													// button is clicked. It is set to the status that
													// initData shows read-only, the server's URLs and
													// flags are copied, the record is persisted, a local
													// broadcast tells other screens, and the activity
													// closes.
													@Override
													public void onClick(View v) {
														getCurrentUser().realmSet$status("01001002");
														getCurrentUser().realmSet$imgUrl(entity.data.memberImg.imgUrl);
														getCurrentUser().realmSet$imgUrl1(entity.data.memberImg.imgUrl1);
														getCurrentUser().realmSet$imgUrl2(entity.data.memberImg.imgUrl2);
														getCurrentUser().realmSet$qualified(entity.data.memberImg.qualified);
														getCurrentUser().realmSet$qualified1(entity.data.memberImg.qualified1);
														getCurrentUser().realmSet$qualified2(entity.data.memberImg.qualified2);
														DbUtil.updateUserInfo(getCurrentUser());
														sendLocalBroadcast("com.dravora.userinfo.change");
														finish();
													}
												});
											}else{
												doErrorCode(entity.status,entity.msg);
											}
										}else{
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
			}
		});
	}

	/**
	 * The slot is saved first because the permission callback does not carry it, and goSelectPhoto
	 * reads it from there. Below API 23, or when the permission is already granted, the picker
	 * opens at once.
	 */
	private void checkCameraPermission(int requestCode){
		currentRequestPicCode = requestCode;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION_CODE);
		} else {
			goSelectPhoto();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the camera request is handled. Denial shows a toast and the picker does not open.
		switch (requestCode) {
			case REQUEST_CAMERA_PERMISSION_CODE: {
				if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					goSelectPhoto();
				} else {
					showToast(R.string.permission_camera_denied);
				}
				break;
			}
		}
	}

	@Override
	public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
		switch (permission) {
			case Manifest.permission.READ_EXTERNAL_STORAGE:
			case Manifest.permission.CAMERA:
				return false;
		}
		return true;
	}

    /**
     * Opens the picker for a single photo, with the camera offered, no preview and no GIFs. The
     * result comes back to onActivityResult under the saved slot code.
     */
    private void goSelectPhoto(){
        PhotoPickUtils.startPick()
                .setPhotoCount(1)
    			.setShowCamera(true)
    			.setPreviewEnabled(false)
    			.setShowGif(false)
    			.start(this, currentRequestPicCode);
    }
}
