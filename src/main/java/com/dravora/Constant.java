/*
 * Holds the app's storage folder and every server endpoint and help-page address as static final
 * strings. Endpoints are built by AppConfig.getServerHttpUrl from a module name and an action
 * name, and help pages by AppConfig.getHelpHttpUrl from one page key. All of them are computed
 * once, when the class is first initialised, so whatever AppConfig returns at that moment stays
 * fixed for the life of the process. Screens append a query string to an endpoint and fetch it
 * with OkGo, as EzzyNowPayActivity does with HttpUtil.getParams.
 */
package com.dravora;

import android.os.Environment;

/**
 * 接口地址与常量
 */
public class Constant {

	/**
	 * Read when the class initialises, so touching any constant here, even an endpoint, triggers
	 * this storage lookup. The trailing slash lets callers append a file name directly.
	 */
	public static final String APP_SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/dravora/";

	/**
	 * Endpoint constants are named after module and action, but several names do not spell the
	 * action string they send, so search by the quoted action when tracing a request.
	 */
	public static final String HTTP_URL_MEMBER_GET_INITINFO               = AppConfig.getServerHttpUrl("member", "getInitInfo");
	public static final String HTTP_URL_MEMBER_GET_ORDER_INITINFO         = AppConfig.getServerHttpUrl("member", "getOrderInitInfo");
	public static final String HTTP_URL_MEMBER_GET_VEHICLES_INMAP         = AppConfig.getServerHttpUrl("member", "getVehiclesInMap");
	public static final String HTTP_URL_MEMBER_GET_INFO                   = AppConfig.getServerHttpUrl("member", "getInfo");
	public static final String HTTP_URL_MEMBER_UPLOAD_LL                  = AppConfig.getServerHttpUrl("member", "uploadLl");
	public static final String HTTP_URL_MEMBER_GET_VERCODE                = AppConfig.getServerHttpUrl("member", "getVerCode");
	public static final String HTTP_URL_MEMBER_LOGIN                      = AppConfig.getServerHttpUrl("member", "login");
	public static final String HTTP_URL_MEMBER_EDIT_INFO                  = AppConfig.getServerHttpUrl("member", "editInfo");
	public static final String HTTP_URL_MEMBER_UPLOAD_PIC                 = AppConfig.getServerHttpUrl("member", "uploadPic");
	public static final String HTTP_URL_MEMBER_MESSAGE_LIST               = AppConfig.getServerHttpUrl("member", "messageList");
	/**
	 * The name says SEND_READ while the action sent is readMessage.
	 */
	public static final String HTTP_URL_MEMBER_MESSAGE_SEND_READ          = AppConfig.getServerHttpUrl("member", "readMessage");
	public static final String HTTP_URL_MEMBER_ACCOUNT_VIP                = AppConfig.getServerHttpUrl("member", "accountVip");
	public static final String HTTP_URL_MEMBER_CREATEQUESTION             = AppConfig.getServerHttpUrl("member", "createQuestion");
	public static final String HTTP_URL_MEMBER_EXCHANGE_COUPONS           = AppConfig.getServerHttpUrl("member", "exchangeCoupons");
	public static final String HTTP_URL_MEMBER_FINDMEMBER_COUPONS         = AppConfig.getServerHttpUrl("member", "findMemberCoupons");
	public static final String HTTP_URL_MEMBER_FINDMEMBER_COUPONSBYGROUP  = AppConfig.getServerHttpUrl("member", "findMemberCouponsByGroup");
	/**
	 * The name splits the word at a different place from the action, which is advertisementPage.
	 */
	public static final String HTTP_URL_INFORMATION_ADVERT_ISEMENTPAGE    = AppConfig.getServerHttpUrl("information", "advertisementPage");
	public static final String HTTP_URL_INFORMATION_FIND_ACTIVITYLIST     = AppConfig.getServerHttpUrl("information", "findActivityList");
	/**
	 * applyBack and getApplyInfo are both actions of the account module, though their constant
	 * names differ in shape.
	 */
	public static final String HTTP_URL_ACCOUNT_APPLYBACK                 = AppConfig.getServerHttpUrl("account", "applyBack");
	/**
	 * The name does not match the action: this sends the account module's recharge action, and
	 * YAJIN two lines below sends deposit.
	 */
	public static final String HTTP_URL_ACCOUNT_CHONGZHI                  = AppConfig.getServerHttpUrl("account", "recharge");
	public static final String HTTP_URL_ACCOUNT_GET_APPLY_INFO            = AppConfig.getServerHttpUrl("account", "getApplyInfo");
	public static final String HTTP_URL_ACCOUNT_YAJIN                     = AppConfig.getServerHttpUrl("account", "deposit");
	/**
	 * This account detail lives in the user module, not in the account module above.
	 */
	public static final String HTTP_URL_USER_ACCOUNT_DETAIL               = AppConfig.getServerHttpUrl("user", "accountDetail");
	public static final String HTTP_URL_ORDER_CREATE                      = AppConfig.getServerHttpUrl("order", "create");
	public static final String HTTP_URL_ORDER_INFO                        = AppConfig.getServerHttpUrl("order", "info");
	public static final String HTTP_URL_ORDER_CANCEL                      = AppConfig.getServerHttpUrl("order", "cancel");
	public static final String HTTP_URL_ORDER_DELAY                       = AppConfig.getServerHttpUrl("order", "delay");
	public static final String HTTP_URL_ORDER_VEHICLES_OPEN_DOOR_USE      = AppConfig.getServerHttpUrl("order", "vehiclesOpenDoorUse");
	public static final String HTTP_URL_ORDER_VEHICLES_CTRLCARWHILE       = AppConfig.getServerHttpUrl("order", "vehiclesCtrlCarWhile");
	/**
	 * EzzyNowPayActivity loads the trip bill from here with an orderId before any payment, and
	 * accepts only status 10000 with a data object.
	 */
	public static final String HTTP_URL_ORDER_RET_PRICE                   = AppConfig.getServerHttpUrl("order", "retPrice");
	public static final String HTTP_URL_ORDER_FINISH                      = AppConfig.getServerHttpUrl("order", "finish");
	/**
	 * The action is getsOfMember; the constant name splits it at a different place.
	 */
	public static final String HTTP_URL_ORDER_GET_SOFMEMBER               = AppConfig.getServerHttpUrl("order", "getsOfMember");
	public static final String HTTP_URL_ORDER_DELETE                      = AppConfig.getServerHttpUrl("order", "delete");
	public static final String HTTP_URL_ORDER_DETAIL                      = AppConfig.getServerHttpUrl("order", "detail");
	public static final String HTTP_URL_ORDER_SHARE                       = AppConfig.getServerHttpUrl("order", "share");
	public static final String HTTP_URL_ORDER_ISPARKING                   = AppConfig.getServerHttpUrl("order", "isParking");
	public static final String HTTP_URL_ORDER_PARKING_IMAGE               = AppConfig.getServerHttpUrl("order", "parkingImage");
	/**
	 * ORDER_YUE_NEW and NEW_PAY_YUE on the next line differ in module as well as action:
	 * order/yueNew versus pay/payYue.
	 */
	public static final String HTTP_URL_ORDER_YUE_NEW                     = AppConfig.getServerHttpUrl("order", "yueNew");
	public static final String HTTP_URL_NEW_PAY_YUE                       = AppConfig.getServerHttpUrl("pay", "payYue");
	/**
	 * The only endpoint of the obd module.
	 */
	public static final String HTTP_URL_OBD_STATUS                        = AppConfig.getServerHttpUrl("obd", "status");
	/**
	 * Each payment channel has its own action in the pay module.
	 */
	public static final String HTTP_URL_PAY_ALI                           = AppConfig.getServerHttpUrl("pay", "ali");
	public static final String HTTP_URL_PAY_WECHAT                        = AppConfig.getServerHttpUrl("pay", "wechat");
	/**
	 * EzzyNowPayActivity calls this directly, with orderId and orderType, when the amount left to
	 * pay is zero or less, and treats status 10009 as paid and 10001 as failed.
	 */
	public static final String HTTP_URL_PAY_CONFIRM                       = AppConfig.getServerHttpUrl("pay", "confirm");
	public static final String HTTP_URL_PAY_COUPONMINUS                   = AppConfig.getServerHttpUrl("pay", "couponMinus");
	/**
	 * The orderServer group spans this block and also HTTP_BUY_ORDERSERVER_ZAOSONGCHE at the end
	 * of the endpoints.
	 */
	public static final String HTTP_URL_ORDERSERVER_BUYPROVIDE            = AppConfig.getServerHttpUrl("orderServer", "buyProvide");
	public static final String HTTP_URL_ORDERSERVER_CHECKFLIGHTNO         = AppConfig.getServerHttpUrl("orderServer", "checkFlightNo");
	public static final String HTTP_URL_ORDERSERVER_EZZGO_ORDER           = AppConfig.getServerHttpUrl("orderServer", "ezzgoOrder");
	/**
	 * The name says SONGJI while the action sent is buyPick.
	 */
	public static final String HTTP_URL_ORDERSERVER_EZZGO_SONGJI          = AppConfig.getServerHttpUrl("orderServer", "buyPick");
	public static final String HTTP_URL_ORDERSERVER_PROVIDER              = AppConfig.getServerHttpUrl("orderServer", "provider");
	/**
	 * The name says QUXIAO_ORDER while the action sent is cancelOrder.
	 */
	public static final String HTTP_URL_ORDERSERVER_QUXIAO_ORDER          = AppConfig.getServerHttpUrl("orderServer", "cancelOrder");
	public static final String HTTP_URL_PECCANCY_DEAL_PECCANCY            = AppConfig.getServerHttpUrl("peccancy", "dealPeccancy");
	public static final String HTTP_URL_PECCANCY_FINDPECCANCY_VOUCHERINFO = AppConfig.getServerHttpUrl("peccancy", "findPeccancyVoucherInfo");
	public static final String HTTP_URL_PECCANCY_GET_LIST                 = AppConfig.getServerHttpUrl("peccancy", "getList");
	public static final String HTTP_URL_PECCANCY_UPLOAD_IMAGE             = AppConfig.getServerHttpUrl("peccancy", "uploadImage");
	/**
	 * Each of the five receipt entries, billing through member, is a separate action of the
	 * receipt module.
	 */
	public static final String HTTP_URL_RECEIPT_BILLING                   = AppConfig.getServerHttpUrl("receipt", "billing");
	public static final String HTTP_URL_RECEIPT_CREATE_RECEIPT            = AppConfig.getServerHttpUrl("receipt", "createReceipt");
	public static final String HTTP_URL_RECEIPT_ORDERLIST                 = AppConfig.getServerHttpUrl("receipt", "orderList");
	public static final String HTTP_URL_RECEIPT_EZZGOTRIP                 = AppConfig.getServerHttpUrl("receipt", "ezzgoTrip");
	public static final String HTTP_URL_RECEIPT_MEMBER                    = AppConfig.getServerHttpUrl("receipt", "member");
	/**
	 * Kept apart from the orderServer block and without the URL_ infix; it sends
	 * orderServer/buyGo.
	 */
	public static final String HTTP_BUY_ORDERSERVER_ZAOSONGCHE            = AppConfig.getServerHttpUrl("orderServer", "buyGo");

	/**
	 * Each help key is the constant's suffix in lower camel case, so HELP_URL_YongChe_JiQiao uses
	 * yongCheJiQiao and HELP_URL_ZHANGHU_MINGXI uses zhangHuMingXi.
	 */
	public static final String HELP_URL_COUPON                            = AppConfig.getHelpHttpUrl("coupon");
	public static final String HELP_URL_GuanYu                            = AppConfig.getHelpHttpUrl("guanYu");
	/**
	 * EzzyNowPayActivity opens this page from the red-packet reward dialog.
	 */
	public static final String HELP_URL_HongBao                           = AppConfig.getHelpHttpUrl("hongBao");
	public static final String HELP_URL_JiFei                             = AppConfig.getHelpHttpUrl("jiFei");
	public static final String HELP_URL_JieJi                             = AppConfig.getHelpHttpUrl("jieJi");
	public static final String HELP_URL_LianXiWoMen                       = AppConfig.getHelpHttpUrl("lianXiWoMen");
	public static final String HELP_URL_PROBLEM                           = AppConfig.getHelpHttpUrl("problem");
	public static final String HELP_URL_SongChe                           = AppConfig.getHelpHttpUrl("songChe");
	public static final String HELP_URL_SongJi                            = AppConfig.getHelpHttpUrl("songJi");
	public static final String HELP_URL_WeiZhang                          = AppConfig.getHelpHttpUrl("weiZhang");
	/**
	 * The numbered pages are five separate keys, wenTi1 to wenTi5, not one key with an index.
	 */
	public static final String HELP_URL_WenTi_1                           = AppConfig.getHelpHttpUrl("wenTi1");
	public static final String HELP_URL_WenTi_2                           = AppConfig.getHelpHttpUrl("wenTi2");
	public static final String HELP_URL_WenTi_3                           = AppConfig.getHelpHttpUrl("wenTi3");
	public static final String HELP_URL_WenTi_4                           = AppConfig.getHelpHttpUrl("wenTi4");
	public static final String HELP_URL_WenTi_5                           = AppConfig.getHelpHttpUrl("wenTi5");
	public static final String HELP_URL_YaJinXieYi                        = AppConfig.getHelpHttpUrl("yaJinXieYi");
	public static final String HELP_URL_YongChe_JiQiao                    = AppConfig.getHelpHttpUrl("yongCheJiQiao");
	public static final String HELP_URL_YongChe_KouKuan                   = AppConfig.getHelpHttpUrl("yongCheKouKuan");
	public static final String HELP_URL_YongChe_XieYi                     = AppConfig.getHelpHttpUrl("yongCheXieYi");
	public static final String HELP_URL_YongChe_ZiLi                      = AppConfig.getHelpHttpUrl("yongCheZiLi");
	public static final String HELP_URL_YunYingQuYu                       = AppConfig.getHelpHttpUrl("yunYingQuYu");
	public static final String HELP_URL_ZHANGHU_MINGXI                    = AppConfig.getHelpHttpUrl("zhangHuMingXi");
}
