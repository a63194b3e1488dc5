/*
 * Shared codes for BluetoothConnectionUtils: Handler what values for scanning, connecting, the
 * three steps, receipts, retries and errors, plus Activity request codes, the four vehicle command
 * codes and timeouts in milliseconds.
 */
package com.dravora.blutoohlibrary;

public interface BluetoothConstants {
    /**
     * 第一步的进行需要进行的
     */
    int REQUEST_CODE_ENABLE_BT = 1;
    /**
     * Shares the value 17 with BLUETOOTH_CONNECT; one is a request code, the other a Handler
     * message code.
     */
    int REQUEST_CODE_ENABLE_BT2 = 17;
    /**
     * 8000 ms between arming the scan timeout and BLUETOOTH_SEARCH_STOP_NO_RESULT.
     */
    int BLUETOOTH_SCAN_PERIOD = 8 * 1000;//搜索8s
    int BLUETOOTH_CONNECT = 17;//搜索到bluetooth连接设备 不用开始搜索
    int BLUETOOTH_SEARCH_START = 15;
    int BLUETOOTH_SEARCH_STOP = 16;
    int BLUETOOTH_SEARCH_STOP_NO_RESULT = 20;
    int BLUETOOTH_ERROR = 21;
    /**************************************************************************************************/
    /**
     * 第二步的进行需要进行的
     */
    int BLUETOOTH_STEP_1 = 10;//请求身份验证
    int BLUETOOTH_STEP_2 = 11;//响应返回身份验证
    int BLUETOOTH_STEP_3 = 12;//随机数+操作
    int BLUETOOTH_CALLBACK_SUCCESS = 13;//如果app返回一次成功的回执
    int BLUETOOTH_CALLBACK_FAIL = 14;//如果app返回一次失败的回执


    /**************************************************************************************************/
    /**
     * 第三步的进行需要进行的
     */
    int BLUETOOTH_OPEN_DOOR = 0x1005;//解锁车门
    int BLUETOOTH_CLOSE_DOOR = 0x1006;//上锁车门
    int BLUETOOTH_CLOSE_ENGINE = 0x1007;//关闭车引擎 点火开关
    int BLUETOOTH_OPEN_ENGINE = 0x1008;//开启车引擎 点火开关

    int BLUETOOTH_RETRY_CONNECT = 18;
    int BLUETOOTH_RETRY_CONNECT_2 = 19;//操作指令超时没有得到车载回执 重新从第一步开始
    int BLUETOOTH_RETRY_CONNECT_2_TIME = 10 * 1000;//操作指令等待车载回执的超时时间
}
