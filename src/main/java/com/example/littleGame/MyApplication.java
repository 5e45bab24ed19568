/*
 * Keeps the application context in a static field for code that has none, and at start loads or
 * creates the stored open id into UUtils._openid.
 */
package com.example.littleGame;

import android.app.Application;
import android.content.Context;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.UUtils;

public class MyApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before the next line, because PersistenceData reads its preferences
        // through getContext().
        context = getApplicationContext();
        UUtils._openid = PersistenceData.getInstance().getOpneId();
    }
}
