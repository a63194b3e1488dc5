/*
 * Test screen for the Bluetooth door library. Four buttons unlock, lock, check whether Bluetooth
 * is on, and ask to turn it on, all against one fixed device name. The door actions show a
 * progress dialog that cannot be cancelled and pass controlListener, which dismisses it and shows
 * a toast. onActivityResult tells the library's own enable request apart from this screen's
 * request code.
 */
package com.dravora.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravora.R;
import com.dravora.blutoohlibrary.BLog;
import com.dravora.blutoohlibrary.BluetoothConstants;
import com.dravora.blutoohlibrary.BluetoothConnectionUtils;
import com.dravora.blutoohlibrary.BluetoothControlListener;
import com.dravora.util.LogUtil;

public class BlueToothDemoActivity extends AppCompatActivity implements View.OnClickListener{

    private ProgressDialog dialog;

    /**
     * btName, the empty bid and expireTime "60" (a String) are passed unchanged to every openDoor
     * and closeDoor call.
     */
    private String btName = "EZZY_0102160016";
    private String  bid = "";
    public String expireTime = 60+"";
    /**
     * Must differ from BluetoothConstants.REQUEST_CODE_ENABLE_BT, because onActivityResult checks
     * that code first.
     */
    private int REQUEST_OPEN_BLUE=2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        findViewById(R.id.tv_open).setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.tv_is_open).setOnClickListener(this);
        findViewById(R.id.tv_open_blue).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open:
                // Each click replaces the dialog field with a new dialog. Only controlListener or
                // onDestroy dismisses it, since it cannot be cancelled.
                dialog = ProgressDialog.show(this, "提示", "正在解锁车门", false, false);
                BluetoothConnectionUtils.getInstance(BlueToothDemoActivity.this).openDoor(btName, bid, expireTime, controlListener);
                break;

            case R.id.tv_close:
                dialog = ProgressDialog.show(this, "提示", "正在关闭车门", false, false);
                BluetoothConnectionUtils.getInstance(BlueToothDemoActivity.this).closeDoor(btName, bid, expireTime, controlListener);

                break;
            case R.id.tv_is_open:
                // Only writes to the log; the user sees nothing.
                boolean isOpen=BluetoothConnectionUtils.getInstance(BlueToothDemoActivity.this).checkBlueIsOpen();
                if (isOpen){
                    LogUtil.e("蓝牙已打开");
                }else {
                    LogUtil.e("蓝牙未打开");
                }
                break;
            case R.id.tv_open_blue:
                boolean isOpen2=BluetoothConnectionUtils.getInstance(BlueToothDemoActivity.this).checkBlueIsOpen();
                if (!isOpen2){
                    BluetoothConnectionUtils.getInstance(BlueToothDemoActivity.this).openBlue(REQUEST_OPEN_BLUE);
                }else {
                    LogUtil.e("蓝牙已打开");
                }
                break;

            default:
                break;

        }
    }

    /**
     * Shares the dialog field, so it always dismisses the most recently shown dialog. onFail shows
     * no toast when the message is null or empty.
     */
    BluetoothControlListener controlListener = new BluetoothControlListener() {

        @Override
        public void onSuccess(String message) {
            dialog.dismiss();
            Toast.makeText(BlueToothDemoActivity.this, message,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFail(String message) {
            dialog.dismiss();
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(BlueToothDemoActivity.this, message,Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the library is told to continue and the last progress dialog is shown again;
        // a refusal is only logged.
        if (requestCode==BluetoothConstants.REQUEST_CODE_ENABLE_BT){// 蓝牙返回
            if (resultCode == Activity.RESULT_OK) {
                BLog.e("蓝牙开启成功");
                BluetoothConnectionUtils.getInstance(BlueToothDemoActivity.this).openBlueSuccess();
                dialog.show();
            }else {
                BLog.e("拒绝打开蓝牙");
            }
        }else if (requestCode == REQUEST_OPEN_BLUE){
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(BlueToothDemoActivity.this, "已打开蓝牙",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(BlueToothDemoActivity.this, "拒绝打开蓝牙",Toast.LENGTH_SHORT).show();
            }
        }

    }

}
