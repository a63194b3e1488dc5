/*
 * Helpers for image files. getCompressList runs each path through Luban. getNewFileName builds a
 * timestamped .jpg path under the app's SD directory, which compressImage returns after checking
 * that its input is not empty.
 */
package com.dravora.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravora.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

public class ImageCompressUtil {

    /**
     * The result has one entry per input, in the same order. An empty input path or a failed
     * compression leaves an empty string in that slot, so indexes still line up with the input
     * list.
     */
    public static List<String> getCompressList(Activity act, List<String> oldFilePathList) {
        List<String> pathList = new ArrayList<>();
        for (String pathStr : oldFilePathList) {
            String newPathStr = "";
            if (!TextUtils.isEmpty(pathStr)) {
                try {
                    File newFile = Luban.with(act).load(new File(pathStr)).get();
                    newPathStr = newFile.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            pathList.add(newPathStr);
        }
        return pathList;
    }



    public static String compressImage(Context context, String sdFilePath) {
        if (TextUtils.isEmpty(sdFilePath)) return null;
        String saveFilePath = getNewFileName(context);
        if (TextUtils.isEmpty(saveFilePath)) return null;
        return saveFilePath;
    }


    /**
     * 获取生成图像文件路径(压缩)
     */
    public static String getNewFileName(Context context) {
        //压缩文件路径
        String imagePath;
        // 判断手机是否有SD卡
        if (!SDCardUtil.hasSDCard()) {
            // Without an SD card the user sees a toast and null is returned, so callers must
            // handle null before using the path.
            Toast.makeText(context, "手机SD卡不可用", Toast.LENGTH_LONG).show();
            LogUtil.e("getImageFileName  --> sd卡不可用..");
            return null;
        }
        File file = new File(Constant.APP_SD_PATH);
        if (!file.exists() && !file.isDirectory()) {
            LogUtil.e("创建文件夹..");
            // mkdir creates only the last directory level, so the parent of APP_SD_PATH must
            // already exist.
            file.mkdir();
        }
        // The name is the current time in milliseconds, for example APP_SD_PATH followed by
        // 123456789.jpg, so two calls in the same millisecond get the same path.
        imagePath = Constant.APP_SD_PATH + System.currentTimeMillis() + ".jpg";
        return imagePath;
    }


}
