/*
 * Main screen of the app itself. On creation it asks the server to log in and to send the game
 * list, with no callbacks of its own, then reports every resume and pause of this page through
 * HttpUtils.
 */
package com.example.littleGame;

import android.app.Activity;
import android.os.Bundle;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.utils.HttpUtils;

public class MainActivity extends Activity {
    // The app's own main page: app id "888", not a game.
    private GameUtil gameUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both game flags are false, so isGameAndAndroidMainPage() gives false even though the
        // last argument is true.
        gameUtil = new GameUtil("888", false, false, true);
        HttpUtils.androidLogin(null);
        HttpUtils.allYYGamedata(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpUtils.onResume(gameUtil);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HttpUtils.onPause(gameUtil);
    }
}
