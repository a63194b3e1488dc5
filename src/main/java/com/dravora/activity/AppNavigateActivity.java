/*
 * Splash screen: the logo fades from 60% to full opacity over ANIMATION_TIME, and the base
 * permissions are requested as the fade starts. Both the granted and the refused result lead to
 * goNext, which waits on a pool thread and then opens MainActivity and finishes this screen.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dravora.R;
import com.dravora.util.LogUtil;
import com.dravora.util.PermissionRequestUtil;
import com.dravora.util.ThreadPoolUtil;

/**
 * 项目启动页
 */
public class AppNavigateActivity extends BaseActivity {

    // 定义整个动画时间
    private static final long ANIMATION_TIME = 4000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigate);

        ImageView logobackground = (ImageView) findViewById(R.id.load_imageview);

        // 动画设置为从半透明到完全不透明
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f, 1.0f);
        // 设置动画执行时间
        alphaAnimation.setDuration(ANIMATION_TIME);
        // The listener is set after startAnimation but still in time, since the animation only
        // starts on the next draw after onCreate returns.
        logobackground.startAnimation(alphaAnimation);
        // 侦听动画执行结果
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The permission request begins together with the fade, not after it;
                // onAnimationEnd does nothing.
                requestPermissions();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }


    private void requestPermissions() {
        PermissionRequestUtil permissionRequest = new PermissionRequestUtil(this, new PermissionRequestUtil.PermissionCallback() {
            @Override
            public void onSuccessful() {
                LogUtil.e("APP基础权限申请成功 -->");
                goNext();
            }

            @Override
            public void onFailure() {
                LogUtil.e("APP基础权限申请失败，被拒绝 -->");
                showToast("获取权限失败");
                // A refusal only shows a toast; the app still moves on.
                goNext();
            }
        });
        permissionRequest.request();
    }

    private void goNext() {
        ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                // costTime is taken right after startTime, so it is about 0 and the sleep is close
                // to the full 4000 ms, counted from the permission result rather than from the
                // start of the fade.
                long startTime = System.currentTimeMillis(); //获取开始时间
                long costTime = System.currentTimeMillis() - startTime; //计算耗时
                if (ANIMATION_TIME - costTime > 0) try {
                    Thread.sleep(ANIMATION_TIME - costTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs on the pool thread once the sleep ends or is interrupted.
                goActivityAndFinish(MainActivity.class);
            }
        });
    }
}
