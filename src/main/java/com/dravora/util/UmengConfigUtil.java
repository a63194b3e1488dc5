/*
 * Lists the analytics events the app reports to Umeng, each constant carrying the event id string
 * sent to MobclickAgent and a flag saying whether it is sent. Callers pass a constant to doEvent,
 * which forwards only flagged ones; every constant here sets the flag true and uses its own name
 * as the id. The string, not the constant name, is what gets reported, so renaming a constant
 * leaves the recorded event unchanged unless the string changes too.
 */
package com.dravora.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public enum UmengConfigUtil {

    // 首页
    ezzynow_click("ezzynow_click", true), // ezzynow
    ezzynow_slide("ezzynow_slide", true), // 滑动ezzynow
    ezzynow_book("ezzynow_book", true), // 立即锁定
    ezzynow_back("ezzynow_back", true), // 取消
    ezzynow_sort("ezzynow_sort", true), // 左边ezzynow栏
    // 预约页
    booking_guidance("booking_guidance", true), // 车辆引导
    guidance_back("guidance_back", true), // 退出车辆引导页面
    booking_flasher("booking_flasher", true), // 车辆闪烁
    booking_unlock("booking_unlock", true), // 解锁
    booking_cancel("booking_cancel", true), // 取消预约
    cancel_yes("cancel_yes", true), // 提示取消预约弹窗——确定
    cancel_no("cancel_no", true), // 提示取消预约弹窗——关闭
    // 行驶中
    traveling_park("traveling_park", true), // 暂停计费
    traveling_park_submit("traveling_park_submit", true), // 开始暂停计费
    traveling_park_cancel("traveling_park_cancel", true), // 关闭计费图层
    traveling_lock("traveling_lock", true), // 上锁
    traveling_unlock("traveling_unlock", true), // 解锁
    traveling_finish("traveling_finish", true), // 结束出行
    traveling_finish_yes("traveling_finish_yes", true), // 结束出行弹窗弹点击是
    traveling_finish_no("traveling_finish_no", true), // 结束出行弹窗弹点击否
    traveling_finish_unnormal("traveling_finish_unnormal", true), // 结束出行弹窗弹点击异常停车
    // 结算图层
    ezzynow_pay_click("ezzynow_pay_click", true), // 进行结算
    ezzynow_share("ezzynow_share", true), // 点击生成分享行程图片
    ezzynow_share_submit("ezzynow_share_submit", true), // 分享路线至微信/微博
    ezzynow_pay_alipay("ezzynow_pay_alipay", true), // 选择支付宝支付
    ezzynow_pay_wechat("ezzynow_pay_wechat", true), // 选择微信支付
    ezzynow_pay_balance("ezzynow_pay_balance", true), // 选择余额支付
    // 预约中（即未使用态）
    choose_one("choose_one", true), // 开始路线选择
    choose_one_booking("choose_one_booking", true), // 锁定
    // 晨送车
    ezzygo_click("ezzygo_click", true), // go团队用车点击go
    ezzygo_morning("ezzygo_morning", true), // 晨送
    ezzygo_songji("ezzygo_songji", true), // 送机
    ezzygo_jieji("ezzygo_jieji", true), // 接机
    ezzygo_morning_book("ezzygo_morning_book", true), // 预约晨送
    ezzygo_songji_book("ezzygo_songji_book", true), // 确定预约
    ezzygo_jieji_book("ezzygo_jieji_book", true), // 点击预约接机
    morning_pay("morning_pay", true), // 晨送进行支付
    morning_pay_alipay("morning_pay_alipay", true), // 晨送选择支付宝支付
    morning_pay_wechat("morning_pay_wechat", true), // 晨送选择微信支付
    morning_pay_balance("morning_pay_balance", true), // 晨送选择余额支付
    morning_cancel("morning_cancel", true), // 取消晨送
    morning_cancel_yes("morning_cancel_yes", true), // 取消晨送确定
    morning_cancel_no("morning_cancel_no", true), // 取消晨送关闭
    // 接机
    jieji_pay("jieji_pay", true),
    jieji_pay_alipay("jieji_pay_alipay", true),
    jieji_pay_wechat("jieji_pay_wechat", true),
    jieji_pay_balance("jieji_pay_balance", true),
    jieji_cancel("jieji_cancel", true),
    jieji_cancel_yes("jieji_cancel_yes", true),
    jieji_cancel_no("jieji_cancel_no", true),
    // 送机
    songji_pay("songji_pay", true),
    songji_pay_alipay("songji_pay_alipay", true),
    songji_pay_wechat("songji_pay_wechat", true),
    songji_pay_balance("songji_pay_balance", true),
    songji_cancel("songji_cancel", true),
    songji_cancel_yes("songji_cancel_yes", true),
    songji_cancel_no("songji_cancel_no", true),
    // 预约进行实名认证
    book_verify_yes("book_verify_yes", true),
    book_verify_no("book_verify_no", true),
    // 预约时成为会员
    book_tobe_member_yes("book_tobe_member_yes", true),
    book_tobe_member_no("book_tobe_member_no", true),
    // 侧栏成为会员
    sidebar_tobe_member("sidebar_tobe_member", true),
    member_vip("member_vip", true),
    member_vip_pay("member_vip_pay", true),
    member_standard("member_standard", true),
    member_standard_pay("member_standard_pay", true),
    // 侧栏实名认证
    sidebar_verify_no("sidebar_verify_no", true),
    sidebar_verify_yes("sidebar_verify_yes", true);

    /**
     * Public and not final, so other code can reassign it; the change is app-wide because each
     * constant is a single instance.
     */
    public String type;
    /**
     * Setting this false at runtime silences the event for all later doEvent calls without
     * removing it from the enum.
     */
    public boolean isCount;

    UmengConfigUtil(String type, boolean isCount) {
        this.type = type;
        this.isCount = isCount;
    }

    /**
     * A null constant is ignored; otherwise the context goes straight to MobclickAgent.onEvent
     * together with type.
     */
    public static void doEvent(Context context, UmengConfigUtil umengConfigUtil) {
        if (umengConfigUtil != null && umengConfigUtil.isCount)
            MobclickAgent.onEvent(context, umengConfigUtil.type);
    }
}
