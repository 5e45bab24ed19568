/*
 * Stores per-install values in the "persistence_data" preferences through the application context,
 * so MyApplication.onCreate must run first. A value that must exist is created and saved on its
 * first read, so later reads return that same value.
 */
package com.example.littleGame.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.littleGame.MyApplication;

import java.util.UUID;

public class PersistenceData {
    private static final PersistenceData instance = new PersistenceData();

    public static PersistenceData getInstance() {
        return instance;
    }

    public Context getContext() {
        return MyApplication.getContext();
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences("persistence_data", Context.MODE_PRIVATE);
    }

    // The open id is made on first use and kept.
    public String getOpneId() {
        String openId = getPreferences().getString("openid", null);
        if (openId == null) {
            // A random UUID. It changes only if the saved preference is lost.
            openId = UUID.randomUUID().toString();
            getPreferences().edit().putString("openid", openId).apply();
        }
        return openId;
    }

    // The time (unix seconds) at which appId was first asked for.
    public long getMiniGameInstallTime(String appId) {
        String key = "install_time_" + appId;
        long time = getPreferences().getLong(key, 0);
        // Zero also means "not stored yet". For example, a clock reading of 12345678 ms saves
        // 12345 seconds, and every later call returns 12345.
        if (time == 0) {
            time = System.currentTimeMillis() / 1000;
            getPreferences().edit().putLong(key, time).apply();
        }
        return time;
    }

    public void updateAppUseTime(int seconds) {
        // Adds to a running total that starts at 0. HttpUtilsTest expects this total to equal the
        // seconds reported on pause.
        getPreferences().edit().putLong("app_use_time", getPreferences().getLong("app_use_time", 0) + seconds).apply();
    }
}
