package com.example.littleGame.model;

import java.util.Map;

// One entry of the cached game list (id, name, imgurl, downUrl, version, type).
public class GameInfo {
    private final Map<String, String> item;

    public GameInfo(Map<String, String> item) {
        this.item = item;
    }

    /**
     * The same "id" key that DataManager.getGameInfo matches on.
     */
    public String getAid() {
        return item.get("id");
    }

    public String getVersion() {
        return item.get("version");
    }
}
