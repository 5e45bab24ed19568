package com.example.littleGame.game;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;

// One shown page: an H5 game, a native game, or the app itself.
public class GameUtil {
    private final String appId;
    private final boolean h5Game;
    private final boolean game;
    private final boolean androidMainPage;

    public GameUtil(String appId, boolean h5Game, boolean game, boolean androidMainPage) {
        this.appId = appId;
        this.h5Game = h5Game;
        this.game = game;
        this.androidMainPage = androidMainPage;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isH5Game() {
        return h5Game;
    }

    public boolean isGame() {
        return game;
    }

    // A game that is shown as the Android main page.
    public boolean isGameAndAndroidMainPage() {
        // Both conditions are needed: a game flag and androidMainPage. GameUtil("888", false,
        // false, true) gives false.
        return (h5Game || game) && androidMainPage;
    }

    // That game's version in the cached list, or null.
    public String getGameVersion(String appId) {
        // Looks up the appId argument, not this page's own field. The result is also null while
        // the game list is still empty.
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(appId);
        return gameInfo == null ? null : gameInfo.getVersion();
    }
}
