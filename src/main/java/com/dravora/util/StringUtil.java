/*
 * Static helpers that turn raw values into display text: null- and "null"-aware string checks,
 * money with two decimals and the 元 suffix, mm:ss times, a comma-separated location, and local
 * images read and Base64-encoded.
 */
package com.dravora.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dravora.amap.LocationEntity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StringUtil {

    /**
     * Chosen for non-String arguments such as a StringBuilder; a String argument binds to the
     * overload below, which also treats the text "null" as empty.
     */
    public static boolean isEmpty(@Nullable CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
    }

    /**
     * @param str 0.0形式的字符串
     * @return 0.00元
     */
    public static String getMoneyStr(String str) {
        float money = 0;
        // Null, empty, "null" in any case and the two zero spellings all become "0"; anything else
        // must parse as a float or NumberFormatException is thrown. "12.5" gives 12.5 and then
        // "12.50元".
        if (isEmpty(str) || "0.0".equals(str) || "0.00".equals(str)) {
            str = "0";
        }
        money = Float.parseFloat(str);
        return getMoneyStr(money);
    }

    public static String getMoneySpaceStr(String str) {
        float money = 0;
        if (isEmpty(str) || "0.0".equals(str) || "0.00".equals(str)) {
            // Returned as is, so empty input shows "0 元" while a zero passed to the double
            // overload shows "0.00 元".
            return "0 元";
        }
        money = Float.parseFloat(str);
        return getMoneySpaceStr(money);
    }

    public static String getMoneyStr(double money) {
        // DecimalFormat rounds HALF_EVEN and uses the default locale's decimal separator; 3 gives
        // "3.00元".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return String.format("%s元", decimalFormat.format(money));
    }

    public static String getMoneySpaceStr(double money) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return String.format("%s 元", decimalFormat.format(money));
    }

    /**
     * @param str 如果传入的字符串为空或"null"转换为"",否则 不变
     */
    public static String getNotNullStr(String str) {
        if (isEmpty(str))
            return "";
        else
            return str;
    }

    public static String getNotNullStr(String str, String defaultStr) {
        if (isEmpty(str))
            return defaultStr;
        else
            return str;
    }

    /**
     * @return 00:00形式
     */
    public static String getProgressText(int progress) {
        String str = "";
        // With 125, m is 2 and s is 5, giving "02:05"; minutes are not folded into hours, so 3600
        // gives "60:00".
        int m = progress / 60;
        if (m < 10) {
            str += "0";// 补0
        }
        str += m;
        str += ":";
        int s = progress % 60;
        if (s < 10) {
            str += "0";// 补0
        }
        str += s;
        return str;
    }

    /**
     * 从string中还原Location对象
     */
    public static LocationEntity getLocationEntity(String json) {
        // Expects at least four comma-separated fields, two numbers then two strings, e.g.
        // "30.5,120.1,a,b"; fewer fields throw ArrayIndexOutOfBoundsException, extra ones are
        // ignored, and a comma inside either string shifts the fields.
        String[] split = json.split(",");
        return new LocationEntity(Double.parseDouble(split[0]),
                Double.parseDouble(split[1]), split[2], split[3]);
    }

    /**
     * 将Map<Integer, String>转化为ArrayList<String>
     */
    public static ArrayList<String> convertMapToArrayList(Map<Integer, String> map) {
        ArrayList<String> list = new ArrayList<>();
        // Values come out in the map's own iteration order, so a TreeMap keeps them sorted by key
        // while a HashMap gives no set order.
        Iterator<Map.Entry<Integer, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> item = iterator.next();
            String photoPath = item.getValue();
            list.add(photoPath);
        }
        return list;
    }

    public static String getPicStr(List<String> pics) {
        String picStr = "";
        for (int i = 0; i < pics.size(); i++) {
            // A comma goes before every entry after the first, and an empty list returns ""; since
            // getImageStr returns " " rather than "" on failure, a failed image still takes its
            // slot.
            if (!TextUtils.isEmpty(picStr)) {
                picStr += ",";
            }
            picStr += getImageStr(pics.get(i));
        }
        return picStr;
    }

    /**
     * 本地图片转化BASE64
     */
    public static String getImageStr(String imgFile) {
        // A single space, not an empty string, is returned for an empty path and when the file
        // cannot be opened.
        String imgBase64 = " ";
        if (TextUtils.isEmpty(imgFile)) {
            return imgBase64;
        }
        InputStream in = null;
        byte[] data = null;
        // 读取图片字节数组
        try {
            in = new FileInputStream(imgFile);
            // available() on a file stream gives the bytes left, so the whole image is held in one
            // buffer filled by a single read.
            data = new byte[in.available()];
            in.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (data != null) {
            // 对字节数组Base64编码
            imgBase64 = Base64EncoderUtil.encode(data);
        }
        return imgBase64;
    }
}
