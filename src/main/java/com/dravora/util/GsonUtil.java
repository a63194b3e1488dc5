/*
 * Parses JSON into a given class with Gson. On any parse failure it substitutes a fixed error
 * response parsed into the same class, and picks the re-login message when the raw JSON's status
 * is "10005".
 */
package com.dravora.util;

import com.dravora.entity.AppInitOrderInfoEntity;
import com.google.gson.Gson;

import org.json.JSONObject;

public class GsonUtil
{

    static String dataErrorJson = "{\"status\":\"-10000\",\"msg\":\"数据出错,请稍后尝试\"}";

    static String loginAgainJson = "{\"status\":\"10005\",\"msg\":\"网络故障，请重新登录\"}";

    public static <T> T parseJsonWithGson(String jsonData, Class<T> type)
    {
        T t = null;
        Gson gson = new Gson();
        try
        {
            t = gson.fromJson(jsonData, type);
        } catch (Exception e)
        {
                e.printStackTrace();
            //防止数据不匹配报错，返回自定义信息
            String default_str = dataErrorJson;
            try
            {
                JSONObject object = new JSONObject(jsonData);
                if ("10005".equals(object.optString("status"))) {
                    default_str = loginAgainJson;
                }
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
            // If this fallback parse also throws, the return in finally discards the exception and
            // null is returned.
            t = gson.fromJson(default_str, type);
        } finally
        {
            return t;
        }
    }
    /**
     * Plain Gson serialization of the order info object.
     */
    public static String encodeToAppInitOrderInfoEntityJson(AppInitOrderInfoEntity appInitOrderInfoEntity) {
        Gson gson = new Gson();
        return gson.toJson(appInitOrderInfoEntity);
    }
}
