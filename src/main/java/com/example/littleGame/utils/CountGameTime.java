/*
 * Singleton that keeps a running total of seconds per game name in the "game_time" preferences.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.littleGame.MyApplication;

public class CountGameTime {
    private static final CountGameTime instance = new CountGameTime();

    public static CountGameTime getInstance() {
        return instance;
    }

    // Adds seconds to the total time kept for the game name.
    public void AddGameTime(String name, long seconds) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences("game_time", Context.MODE_PRIVATE);
        // A name not seen before starts from 0, so the first call stores the given seconds as they
        // are. HttpUtilsTest finds the app's own time under its id "888".
        sp.edit().putLong(name, sp.getLong(name, 0) + seconds).apply();
    }
}
