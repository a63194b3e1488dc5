/*
 * Holds app-wide constants for version, device identity and build switches, and builds server URLs
 * by joining the base address, an action, the build version code and an interface name.
 */
package com.dravora;

import com.dravora.util.DeviceIdUtil;

public class AppConfig {

	public static final String PACKAGE 				= "com.dravora";				// 包名
	public static final String PUBLIC_KEY			= "YOUR_PUBLIC_KEY";	// 安全校验密钥
	public static final int VERSION_CODE			= 31;						// build版本
	public static final String VERSION_NAME			= "2017.5.1";				// 显示版本名称
	public static final String DEVICE_TYPE			= "ANDROID";				// 设备类型
	/**
	 * Set once when the class is first loaded, so the application context must already exist by
	 * then.
	 */
	public static final String DEVICE_NO			= DeviceIdUtil.getDeviceId(MyApplication.getContext());		// 设备号
	public static final String DEVICE_MODEL		= android.os.Build.MODEL;			// 设备型号
	public static final String DEVICE_BUILD_VERSION	= android.os.Build.VERSION.RELEASE;	// 设备系统版本号

	public static final boolean APP_IS_RELEASE		= BuildConfig.APP_IS_RELEASE;		// 是否正式版
	public static final boolean APP_IS_LOG			= BuildConfig.APP_IS_LOG;			// 是否启用log
	public static final boolean APP_IS_STATISTICS	= true;				// 是否启用统计
	
	/**
	 * 获取服务器URL
	 */
	public static String getBaseServerHttpUrl() {
		// 线上; the JVM property dravora.server.url points it elsewhere
		return System.getProperty("dravora.server.url", "http://203.0.113.1:8088/ezzy/interface");
	}

	public static String getServerHttpUrl(String action, String interfaceName) {
		// With action "information" and interfaceName "faq", this yields base +
		// "/information/31/faq".
		return String.format("%s/%s/%s/%s",
				getBaseServerHttpUrl(),
				action,
				VERSION_CODE,
				interfaceName);
	}

	public static String getHelpHttpUrl(String interfaceName) {
		// Help pages always use the "information" action.
		return getServerHttpUrl("information", interfaceName);
	}
}
