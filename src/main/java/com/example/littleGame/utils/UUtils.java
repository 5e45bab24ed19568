/*
 * Holds the open id and builds a JSON string that describes the device.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

public class UUtils {
    // Set by MyApplication from PersistenceData.getOpneId().
    public static String _openid;

    public static String get_android_info(Context context) {
        JSONObject json = new JSONObject();
        // This is null until MyApplication.onCreate sets it. fastjson then leaves the key out of
        // the output.
        json.put("openid", _openid);
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("android_version", Build.VERSION.RELEASE);
        return json.toJSONString();
    }
}
