/*
 * Static helpers for debug logging under LTConstant.TAG, for messages to the Unity GameObject
 * named by UNITY_GAME_OBJECT, and for building URL query strings from a map.
 */
package com.lt.framework;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LTTool
{
    /** Unity中接收原生消息的GameObject名 **/
    public static final String UNITY_GAME_OBJECT = "LTFramework";

    static Activity m_Activity;

    public static void setActivity(Activity activity)
    {
        m_Activity = activity;
    }

    public static void log(String msg)
    {
        Log.d(LTConstant.TAG, msg);
    }

    /** 通过UnitySendMessage调用Unity中的方法 **/
    public static void sendMessageToUnity(String method, String message)
    {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, method, message);
    }

    /** 把日志发到Unity中打印 **/
    public static void sendLogToUnity(String msg)
    {
        // The line is logged locally before it is forwarded, so it reaches logcat even if the
        // Unity call throws.
        log(msg);
        sendMessageToUnity("NativeLog", msg);
    }

    /**
     * 拼接url参数，得到"?k1=v1&k2=v2"，没有参数时为空串
     * @param encode 是否对值进行URL编码
     * @param sort 是否按键名排序
     */
    public static String createURLParamString(Map<String, String> params, boolean encode, boolean sort)
    {
        List<String> keys = new ArrayList<>(params.keySet());
        if (sort)
        {
            Collections.sort(keys);
        }
        StringBuilder builder = new StringBuilder();
        for (String key : keys)
        {
            String value = params.get(key);
            if (encode)
            {
                try {
                    // Only values are encoded, never keys. With encode and sort, {b="2", a="x y"}
                    // gives "?a=x+y&b=2". A null value makes encode throw; the exception is
                    // printed and "null" is appended.
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The first pair gets "?" and later ones get "&", because the builder is empty only
            // before the first append.
            builder.append(builder.length() == 0 ? "?" : "&").append(key).append("=").append(value);
        }
        return builder.toString();
    }
}
