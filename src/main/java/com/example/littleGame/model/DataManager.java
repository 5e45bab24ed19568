/*
 * Process-wide holder of the login reply and the game list in memory, plus a few values saved to
 * the "data_manager" preferences. Being logged in means only that some login data is held. A game
 * lookup scans the list of string maps for a matching "id" key and wraps the match in a GameInfo.
 */
package com.example.littleGame.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataManager {
    private static final DataManager instance = new DataManager();

    private Object loginData;
    /**
     * Starts empty, so getGameInfo finds nothing until a list arrives. setGameList stores the
     * given list reference itself.
     */
    private List<Map<String, String>> gameList = new ArrayList<>();
    // No push service is part of this app, so nothing sets the token.
    private String pushToken;

    public static DataManager getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences() {
        return PersistenceData.getInstance().getContext().getSharedPreferences("data_manager", Context.MODE_PRIVATE);
    }

    public void setLoginData(Object data) {
        loginData = data;
    }

    public boolean isAndroidLogin() {
        return loginData != null;
    }

    public Object getAndroidLoginData() {
        return loginData;
    }

    public void setGameList(List<Map<String, String>> list) {
        gameList = list;
    }

    public List<Map<String, String>> getGameList() {
        return gameList;
    }

    // The listed game with that id, or null.
    public GameInfo getGameInfo(String appId) {
        for (Map<String, String> item : gameList) {
            // appId must not be null. Because the comparison starts from appId, items without an
            // "id" key simply fail to match. The first match wins, and each call builds a new
            // GameInfo.
            if (appId.equals(item.get("id"))) {
                return new GameInfo(item);
            }
        }
        return null;
    }

    public void saveCdnDomain(String cdnDomain) {
        // apply() writes to disk in the background, but readers of these preferences see the new
        // value at once.
        getPreferences().edit().putString("cdn_domain", cdnDomain).apply();
    }

    public void cacheRechargeList(JSONArray list) {
        getPreferences().edit().putString("recharge_list", list.toJSONString()).apply();
    }

    // The push token is handed out once, then null.
    public String getPushTokenOnce() {
        String token = pushToken;
        pushToken = null;
        return token;
    }
}
