/*
 * Runs a background queue of numbered network jobs: any caller adds a task id with newTask, and a
 * worker thread started in onCreate takes the head of the shared static list about every 100 ms
 * and hands it to doTask. doTask picks a request method by id. Each method issues an asynchronous
 * OkGo GET and parses the reply with Gson; when the status field is "10000" it stores the raw JSON
 * in shared preferences and sometimes sends a local broadcast. Static getters such as getInitInfo
 * and getVehicleList later read those stored strings back. The vehicle-map task re-queues itself
 * every 60 seconds through a main-thread Handler.
 */
package com.dravora.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.maps.model.LatLng;
import com.dravora.Constant;
import com.dravora.MyApplication;
import com.dravora.amap.LocationEntity;
import com.dravora.amap.util.AMapUtil;
import com.dravora.entity.AppGuangGaoEntity;
import com.dravora.entity.AppInitInfoEntity;
import com.dravora.entity.AppInitOrderInfoEntity;
import com.dravora.entity.BaseEntity;
import com.dravora.entity.HttpUserInfoEntity;
import com.dravora.entity.UserInfoEntity;
import com.dravora.entity.VehicleInfoEntity;
import com.dravora.util.DbUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.SharedPrefUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class MainService extends Service implements Runnable {

	/**
	 * Shared FIFO of pending tasks; newTask and the worker loop both lock on the list itself, and
	 * duplicate ids are kept, so the same request can be queued and run more than once.
	 */
	public static List<TaskEntity> allTask = new ArrayList<TaskEntity>();
	/**
	 * Volatile so that a false written by onUnbind or onDestroy on the main thread is seen by the
	 * worker loop, which then exits after its current pass.
	 */
	private volatile boolean dataThreadRunning = false;
	private Thread dataThread = null;

	/**
	 * 新的网络请求任务，taskID 为任务ID。
	 * 
	 * @param taskID 任务ID
	 */
	public static void newTask(int taskID) {
		// Static, so any component can enqueue without a reference to the service; the task is
		// only consumed while a worker loop is running.
		synchronized (allTask) {
			allTask.add(new TaskEntity(taskID));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The flag must be set before the thread starts, or the while condition in run would
		// already be false and the thread would exit at once.
		dataThreadRunning = true;
		dataThread = new Thread(this);
		dataThread.start();
	}

	@Override
	public void onRebind(Intent intent) {
		if (dataThread != null)
			dataThread.start();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Stops the worker loop; queued tasks stay in the static list and are picked up by the
		// next worker started in onCreate.
		dataThreadRunning = false;
		dataThread = null;
		return false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// No binder is offered; other components reach the service only through the static queue
		// and getters.
		return null;
	}

	@Override
	public void onDestroy() {
		dataThreadRunning = false;
		dataThread = null;
		super.onDestroy();
	}

	@Override
	public void run() {
		// Each pass handles at most the head task and holds the lock while doTask runs. It then
		// sleeps 100 ms outside the lock so newTask can add entries, which limits dispatch to
		// roughly ten tasks per second.
		while (dataThreadRunning) {
			try {
				synchronized (allTask) {
					if (allTask.size() > 0) {
						// Only the head is read. doTask removes it after the switch, so an
						// exception inside the switch leaves it at the head and it is dispatched
						// again on the next pass.
						TaskEntity task = allTask.get(0);
						/** 执行网络请求任务 **/
						doTask(task);
					}
				}
				try {
					Thread.sleep(100L);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}// while
	}

	public void doTask(TaskEntity task) {
		// A message is obtained for every task but only sent for GET_MAP_LIST; its what carries
		// the task id so the handler can re-enqueue the same kind of task.
		Message mess = mHandler.obtainMessage();
		mess.what = task.getTaskID();
		try {
			switch (task.getTaskID()) {
			case TaskEntity.GET_INIT_INFO: {// 获取初始化信息
				httpGetInitInfo();
				break;
			}
			case TaskEntity.GET_INIT_ORDER_INFO: {// 初始化订单信息
				httpGetInitOrderInfo();
				break;
			}
			case TaskEntity.GET_INIT_GUANGGAO_INFO: {// 获取广告大图
				httpGetGuangGaoInfo();
				break;
			}
			case TaskEntity.GET_INIT_USER_INFO: {// 获取用户信息
				httpToGetUserInfo(null);
				break;
			}
			case TaskEntity.GET_MAP_LIST: {// 获取地图上车辆信息
				httpGetMapListInfo();
				// After 60 seconds the handler calls newTask with this id, so once queued the
				// vehicle list keeps refreshing about once a minute.
				mHandler.sendMessageDelayed(mess, 60 * 1000);// 稍后再执行此命令
				break;
			}
			case TaskEntity.GET_EZZYGO_DAODA_INFO: {// 获取地图上车辆信息（列表2）
				httpGetMapListInfo2();
				break;
			}
			case TaskEntity.JPUSH_LOGIN: {// 极光注册
				httpRegJpushId(MyApplication.getCurrentUser().realmGet$memberId());
				break;
			}
			case TaskEntity.JPUSH_LOGOUT: {// 极光注销
				httpRegJpushId("");
				break;
			}
			case TaskEntity.LOCATION_UPLOAD: {// 上传定位点
				httpUpLoadUserLL();
				break;
			}
			case TaskEntity.GET_USER_INFO:
			case TaskEntity.GET_DRIVING_INFO:
			case TaskEntity.GET_WEIZHANG_INFO: {
				// These three ids share one refresh, which broadcasts this action after the user
				// record is stored.
				httpToGetUserInfo("com.dravora.userinfo.change");
				break;
			}

			default:
				break;
			}
			// The request methods return before their callbacks run, so the task leaves the queue
			// while its request may still be in flight.
			allTask.remove(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化信息
	private void httpGetInitInfo() {
		// Query parameters come from the app's shared http data map and are appended to the URL;
		// tag(this) labels the request with this service instance.
		HashMap<String, String> postparams = MyApplication.getHttpDataMap();
		GetRequest request = OkGo
				.get(Constant.HTTP_URL_MEMBER_GET_INITINFO
						+ HttpUtil.getParams(postparams)).tag(this);
		request.execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call call,
								  okhttp3.Response response2) {
				LogUtil.e("获取初始化信息 -->" + response);
				AppInitInfoEntity mInitInfo = GsonUtil.parseJsonWithGson(
						response, AppInitInfoEntity.class);
				// The raw response is stored only when it parses and the status is "10000", so a
				// failed reply keeps the previously stored copy that getInitInfo reads.
				if (mInitInfo != null && "10000".equals(mInitInfo.status)) {
					LogUtil.e("初始化信息 保存成功-->");
					SharedPrefUtil.saveString(MyApplication.getContext(),
							"initInfo", response);
				} else {
					LogUtil.e("初始化信息 保存失败 -->");
				}
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				LogUtil.e("onError -->" + e.toString());
			}
		});
	}
	// 初始化订单信息
	private void httpGetInitOrderInfo() {
		HashMap<String, String> postparams = MyApplication.getHttpDataMap();
		GetRequest request = OkGo
				.get(Constant.HTTP_URL_MEMBER_GET_ORDER_INITINFO
						+ HttpUtil.getParams(postparams)).tag(this);
		request.execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call call,
								  okhttp3.Response response2) {
				LogUtil.e("获取订单初始化信息 -->" + response);
				AppInitOrderInfoEntity mInitInfo = GsonUtil.parseJsonWithGson(
						response, AppInitOrderInfoEntity.class);
				// Same rule as the init info: only a "10000" reply replaces the copy read by
				// getInitOrderInfo.
				if (mInitInfo != null && "10000".equals(mInitInfo.status)) {
					LogUtil.e("订单初始化信息 保存成功-->");
					SharedPrefUtil.saveString(MyApplication.getContext(),
							"initOrderInfo", response);
				} else {
					LogUtil.e("订单初始化信息 保存失败 -->");
				}
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				LogUtil.e("onError -->" + e.toString());
			}
		});
	}

	// 获取广告图片
	protected void httpGetGuangGaoInfo() {
		HashMap<String, String> postparams = MyApplication.getHttpDataMap();
		GetRequest request = OkGo
				.get(Constant.HTTP_URL_INFORMATION_ADVERT_ISEMENTPAGE
						+ HttpUtil.getParams(postparams)).tag(this);
		request.execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call call,
								  okhttp3.Response response2) {
				LogUtil.e("广告信息 -->" + response);
				AppGuangGaoEntity guangGaoEntity = GsonUtil.parseJsonWithGson(
						response, AppGuangGaoEntity.class);
				// Besides the status, a non-empty advertisementPageUrl is required before the
				// reply replaces the stored "guangGaoInfo" copy.
				if (guangGaoEntity != null
						&& "10000".equals(guangGaoEntity.status)
						&& guangGaoEntity.data != null
						&& !TextUtils
								.isEmpty(guangGaoEntity.data.advertisementPageUrl)) {
					LogUtil.e("广告数据更新成功");
					SharedPrefUtil.saveString(MyApplication.getContext(),
							"guangGaoInfo", response);
				} else {
					LogUtil.e("广告数据更新失败");
				}

			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				LogUtil.e("广告数据更新 onError -->" + e.toString());
			}
		});
	}
	/** 获取车辆列表 **/
	private void httpGetMapListInfo() {
		HashMap<String, String> postparams = MyApplication.getHttpDataMap();
		GetRequest request = OkGo
				.get(Constant.HTTP_URL_MEMBER_GET_VEHICLES_INMAP
						+ HttpUtil.getParams(postparams)).tag(this);
		request.execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call call,
								  okhttp3.Response response2) {
				VehicleInfoEntity vehicleInfo = GsonUtil.parseJsonWithGson(
						response, VehicleInfoEntity.class);
				if (vehicleInfo != null
						&& "10000".equals(vehicleInfo.status)) {
					LogUtil.e("获取车辆信息 保存成功-->");
					// The list is stored under "vehicleInfo" for getVehicleList to read. The
					// broadcast goes out after the save, so receivers that call getVehicleList see
					// the new data.
					SharedPrefUtil.saveString(MyApplication.getContext(),
							"vehicleInfo", response);
					LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("com.dravora.vehicle.list.change"));
				} else {
					LogUtil.e("获取车辆信息出错 -->" + (vehicleInfo != null ? vehicleInfo.msg : null));
				}
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				LogUtil.e("onError -->" + e.toString());
			}
		});
	}
	/**
	 * Uses the same endpoint, parameters and preference key as httpGetMapListInfo, and only the
	 * broadcast action differs, so both tasks overwrite the same stored list.
	 */
	private void httpGetMapListInfo2() {
		HashMap<String, String> postparams = MyApplication.getHttpDataMap();
		GetRequest request = OkGo
				.get(Constant.HTTP_URL_MEMBER_GET_VEHICLES_INMAP
						+ HttpUtil.getParams(postparams)).tag(this);
		request.execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call call,
								  okhttp3.Response response2) {
				VehicleInfoEntity vehicleInfo = GsonUtil.parseJsonWithGson(
						response, VehicleInfoEntity.class);
				if (vehicleInfo != null
						&& "10000".equals(vehicleInfo.status)) {
					LogUtil.e("获取车辆信息 保存成功-->");
					SharedPrefUtil.saveString(MyApplication.getContext(),
							"vehicleInfo", response);
					LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("com.dravora.vehicle.list2.change"));
				} else {
					LogUtil.e("获取车辆信息出错 -->" + (vehicleInfo != null ? vehicleInfo.msg : null));
				}
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				LogUtil.e("onError -->" + e.toString());
			}
		});
	}

	// 获取个人信息
	protected void httpToGetUserInfo(final String action) {
		// Refreshes the local user record; action names the local broadcast to send afterwards,
		// and a null or empty action, as passed for GET_INIT_USER_INFO, sends none.
		HashMap<String, String> postparams = MyApplication.getHttpDataMap();
		GetRequest request = OkGo.get(
				Constant.HTTP_URL_MEMBER_GET_INFO + HttpUtil.getParams(
						postparams)).tag(this);
		request.execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call call,
								  okhttp3.Response response2) {
				LogUtil.e("推送 获取用户信息 -->" + response);
				HttpUserInfoEntity mGetUserInfo = GsonUtil.parseJsonWithGson(
						response, HttpUserInfoEntity.class);
				if (mGetUserInfo != null
						&& "10000".equals(mGetUserInfo.status)
						&& mGetUserInfo.data != null) {
					// Nothing is stored or broadcast unless memberInfo is present.
					if (mGetUserInfo.data.memberInfo != null) {
						UserInfoEntity mUserInfo = new UserInfoEntity();
						mUserInfo.realmSet$memberId(mGetUserInfo.data.memberInfo.id);
						// The token is taken from the current user rather than from the reply, so
						// the new record keeps the existing session token.
						mUserInfo.realmSet$tokenId(MyApplication.getCurrentUser().realmGet$tokenId());
						mUserInfo.realmSet$birthday(mGetUserInfo.data.memberInfo.birthday);
						mUserInfo.realmSet$phone(mGetUserInfo.data.memberInfo.phone);
						mUserInfo.realmSet$age(mGetUserInfo.data.memberInfo.age);
						// The deposit is parsed only when the type code matches, because &&
						// short-circuits. For example, a deposit of "0.00" parses to 0 and the
						// stored type becomes "LX100009", while "50" keeps the reply's code.
						if("LX100004".equals(mGetUserInfo.data.memberInfo.memberTypeCode) && 0 == Float.parseFloat(mGetUserInfo.data.account.deposit)){
							mUserInfo.realmSet$memberTypeCode("LX100009");// 会员类型
						}else {
							mUserInfo.realmSet$memberTypeCode(mGetUserInfo.data.memberInfo.memberTypeCode);// 会员类型
						}

						mUserInfo.realmSet$memberTypeName(mGetUserInfo.data.memberInfo.memberTypeName);// 会员类型名称
						mUserInfo.realmSet$headUrl(mGetUserInfo.data.headImg.imgUrl);
						mUserInfo.realmSet$nickName(mGetUserInfo.data.memberInfo.nickName);
						mUserInfo.realmSet$status(mGetUserInfo.data.memberInfo.status);
						mUserInfo.realmSet$rechargeBalance(mGetUserInfo.data.account.rechargeBalance);
						mUserInfo.realmSet$deposit(mGetUserInfo.data.account.deposit);
						mUserInfo.realmSet$peccancyCount(mGetUserInfo.data.account.peccancyCount);
						mUserInfo.realmSet$imgUrl(mGetUserInfo.data.memberImgInfo.imgUrl);
						mUserInfo.realmSet$imgUrl1(mGetUserInfo.data.memberImgInfo.imgUrl1);
						mUserInfo.realmSet$imgUrl2(mGetUserInfo.data.memberImgInfo.imgUrl2);
						mUserInfo.realmSet$qualified(mGetUserInfo.data.memberImgInfo.qualified);
						mUserInfo.realmSet$qualified1(mGetUserInfo.data.memberImgInfo.qualified1);
						mUserInfo.realmSet$qualified2(mGetUserInfo.data.memberImgInfo.qualified2);
						mUserInfo.realmSet$remarks(mGetUserInfo.data.memberInfo.remarks);
						mUserInfo.realmSet$balance(mGetUserInfo.data.account.balance);
						mUserInfo.realmSet$startDate(mGetUserInfo.data.startDate);
						mUserInfo.realmSet$endDate(mGetUserInfo.data.endDate);
						mUserInfo.realmSet$unReadMsgCount(mGetUserInfo.data.unReadMsgCount);
						mUserInfo.realmSet$couponsCount(mGetUserInfo.data.account.couponsCount);
						// The record is written to the database first, then setCurrentUser is
						// called, and only then is the broadcast sent, so receivers run after both
						// steps.
						DbUtil.insertUserInfo(mUserInfo);
						MyApplication.setCurrentUser();
						if (!TextUtils.isEmpty(action)) {
							LocalBroadcastManager.getInstance(
									MyApplication.getContext())
									.sendBroadcast(new Intent(action));
						}
					}
				}
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				LogUtil.e("onError -->" + e.toString());
			}
		});
	}

	// 注册极光ID
	public void httpRegJpushId(String memberId) {
		// JPush reports responseCode 0 for success; any other code is only logged and not retried.
		JPushInterface.setAlias(MyApplication.getContext(), memberId,
				new TagAliasCallback() {
					@Override
					public void gotResult(int responseCode, String alias, Set<String> tags) {
						if (responseCode == 0) {
							LogUtil.e("极光注册成功 -->");
						} else {
							LogUtil.e("极光注册失败 -->");
						}
					}
				});
	}

	/**上传用户位置信息
	 */
	private void httpUpLoadUserLL() {
		// No request is made while no location is known.
		LocationEntity entity = MyApplication.getContext().getLocationEntity();
		if (entity != null) {
			HashMap<String, String> postparams = MyApplication.getHttpDataMap();
			// Coordinates are added to the parameter map as String.valueOf text before the map is
			// turned into the query string.
			postparams.put("longitude", String.valueOf(entity.longitude));
			postparams.put("latitude", String.valueOf(entity.latitude));
			GetRequest request = OkGo
					.get(Constant.HTTP_URL_MEMBER_UPLOAD_LL
							+ HttpUtil.getParams(postparams)).tag(this);
			request.execute(new StringCallback() {
				@Override
				public void onSuccess(String response, Call call,
									  okhttp3.Response response2) {
					BaseEntity baseEntity = GsonUtil.parseJsonWithGson(
							response, BaseEntity.class);
					if (baseEntity != null && "10000".equals(baseEntity.status)) {
						LogUtil.e("上传用户地址位置信息成功 -->");
					} else {
						LogUtil.e("上传用户地址位置信息失败 -->");
					}
				}

				@Override
				public void onError(Call call, okhttp3.Response response, Exception e) {
					LogUtil.e("上传用户地址位置信息失败 -->" + e.toString());
				}
			});
		}

	}

	/** 车辆实体列表
	 * @return 过滤后并计算了距离和步行时间的车辆列表
	 */
	public static List<VehicleInfoEntity.DataBean.VehicleListBean> getVehicleList() {
		// Returns an empty list when nothing has been stored yet.
		List<VehicleInfoEntity.DataBean.VehicleListBean> vehicleList = new ArrayList<>();
		String vehicleJson = SharedPrefUtil.getString(
				MyApplication.getContext(), "vehicleInfo", "");
		if (!TextUtils.isEmpty(vehicleJson)) {
			VehicleInfoEntity vehicleInfo = GsonUtil.parseJsonWithGson(
					vehicleJson, VehicleInfoEntity.class);
			if (vehicleInfo.data != null && vehicleInfo.data.vehicleList != null) {
				LocationEntity mLocationPoint = MyApplication.getContext()
						.getLocationEntity();
				// Distances are measured from the app's current location.
				LatLng startPoint = new LatLng(mLocationPoint.latitude,
						mLocationPoint.longitude);
				// Entries whose latitude or longitude contains any ASCII letter are dropped before
				// Double.parseDouble; for example "39.9a" is skipped and "39.91" is kept.
				Pattern p = Pattern.compile("[a-zA-Z]");
				for (VehicleInfoEntity.DataBean.VehicleListBean vehicleModel : vehicleInfo.data.vehicleList) {
					// A vehicle is kept only if latitude, longitude, vehicleId and mileage are all
					// non-empty.
					if (!TextUtils.isEmpty(vehicleModel.latitude)
							&& !TextUtils.isEmpty(vehicleModel.longitude)) {
						if (!TextUtils.isEmpty(vehicleModel.vehicleId)) {
							if (!TextUtils.isEmpty(vehicleModel.mileage)) {
								Matcher latitudeMatcher = p.matcher(vehicleModel.latitude);
								Matcher longitudeMatcher = p.matcher(vehicleModel.longitude);
								if (latitudeMatcher.find() || longitudeMatcher.find()) {
									LogUtil.e("垃圾车辆数据过滤 -->");
									continue;
								}
								vehicleModel.distance = AMapUtil.calculateLineDistance(
										startPoint,
										new LatLng(Double
												.parseDouble(vehicleModel.latitude),
												Double.parseDouble(vehicleModel.longitude)));
								// The cast applies to distance before the division, so the result
								// counts whole units of 125. For example, distance 300.7 gives 300
								// / 125 = 2, and anything under 125 gives 0, which is shown as
								// "1".
								vehicleModel.walkTime = (int) vehicleModel.distance / 125 == 0 ? "1"
										: (int) vehicleModel.distance / 125 + "";
								vehicleList.add(vehicleModel);
							}
						}
					}
				}
			}
		}
		return vehicleList;
	}

	/** 获取初始化信息 **/
	public static AppInitInfoEntity getInitInfo() {
		AppInitInfoEntity mInitInfo = null;
		// When nothing is stored, the built-in JSON default is parsed instead, so callers get an
		// entity even before httpGetInitInfo has succeeded; a parse failure is caught and null is
		// returned.
		String jsonStr = SharedPrefUtil.getString(MyApplication.getContext(),
				"initInfo", "{\"status\":\"10000\",\"msg\":\"操作成功\",\"data\":{\"priceInfo\":{\"depositAmount\":\"2\",\"meet\":\"99\",\"pick\":\"99\",\"go\":\"15\",\"vipAmount\":\"null\"},\"opreateInfo\":{\"area\":[\"116.294155,39.99315\",\"116.297116,39.990191\",\"116.297802,39.986442\",\"116.286172,39.979241\",\"116.282825,39.977169\",\"116.272654,39.970723\",\"116.274156,39.956053\",\"116.272525,39.941215\",\"116.273169,39.921108\",\"116.272053,39.900106\",\"116.263985,39.896946\",\"116.272354,39.893917\",\"116.272182,39.886475\",\"116.278533,39.866747\",\"116.282653,39.843521\",\"116.347627,39.846487\",\"116.371359,39.854196\",\"116.450109,39.857095\",\"116.508603,39.80809\",\"116.561389,39.856799\",\"116.555466,39.888879\",\"116.553277,39.906082\",\"116.553288,39.90888\",\"116.552956,39.911579\",\"116.552752,39.914385\",\"116.551132,39.920812\",\"116.548513,39.934602\",\"116.543964,39.945789\",\"116.537012,39.956448\",\"116.524159,39.978896\",\"116.516628,39.992262\",\"116.509675,40.003308\",\"116.485385,40.016161\",\"116.452169,40.020335\",\"116.447191,40.021666\",\"116.441483,40.022791\",\"116.436806,40.023916\",\"116.414725,40.024574\",\"116.392816,40.024969\",\"116.350996,40.026283\",\"116.340315,40.025675\",\"116.32972,40.024279\",\"116.323288,40.023112\",\"116.320118,40.009061\",\"116.317114,40.000876\",\"116.292266,40.000941\",\"116.290292,39.997983\",\"116.29364,39.995977\"],\"time\":[7,23]},\"orderInfo\":{},\"pvOrderInfo\":[],\"params\":{\"ftime\":900,\"delay\":900,\"distance\":\"500000\",\"groundLv\":[\"地上2层\",\"地上1层\",\"地面停车场\",\"地下1层\",\"地下2层\",\"地下3层\",\"地下4层\"]}}}");
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				mInitInfo = GsonUtil.parseJsonWithGson(jsonStr,
						AppInitInfoEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mInitInfo;
	}
	// 获取订单初始化信息
	public static AppInitOrderInfoEntity getInitOrderInfo() {
		AppInitOrderInfoEntity mInitInfo = null;
		// Unlike getInitInfo there is no default, so this returns null until httpGetInitOrderInfo
		// has stored a reply.
		String jsonStr = SharedPrefUtil.getString(MyApplication.getContext(),
				"initOrderInfo", "");
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				mInitInfo = GsonUtil.parseJsonWithGson(jsonStr,
						AppInitOrderInfoEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mInitInfo;
	}

	/**
	 * 处理网络请求消息
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper, so delayed messages sent from the worker thread arrive on the
		// main thread. Only GET_MAP_LIST is handled, by putting the task back on the queue; other
		// what values are ignored.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TaskEntity.GET_MAP_LIST:
				
				newTask(msg.what);
				break;
			}
		};
	};

}
