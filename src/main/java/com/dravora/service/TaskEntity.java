/*
 * Carries a single task id for MainService's queue; the constants are the ids its doTask switches
 * on, and a value outside them is removed from the queue without any request. setTaskID changes
 * the kind of a queued task in place.
 */
package com.dravora.service;

/**
 * 网络任务类
 */
public class TaskEntity {

	public static final int GET_INIT_INFO = 0;//请求初始化信息
	public static final int GET_INIT_GUANGGAO_INFO = 1;//请求广告信息
	public static final int GET_MAP_LIST = 2;//请求地图上车辆信息
	public static final int GET_INIT_USER_INFO = 3;//获取用户信息
	public static final int JPUSH_LOGIN = 4;//极光登录
	public static final int JPUSH_LOGOUT = 5;//极光退出
	public static final int LOCATION_UPLOAD = 6;//上传用户定位点
	public static final int GET_USER_INFO = 7;//获取用户信息
	public static final int GET_DRIVING_INFO = 8;//刷新用户信息
	public static final int GET_WEIZHANG_INFO = 9;//刷新用户信息
	public static final int GET_EZZYGO_DAODA_INFO = 10;//请求地图上车辆信息（列表2）
    public static final int GET_INIT_ORDER_INFO = 11;//获取订单初始化信息

	private  int taskID = -1;//任务id，即任务种类
	
	public TaskEntity(int taskID){
		this.taskID = taskID;
	}
	
	public int getTaskID() {
		return taskID;
	}
	
	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

}
