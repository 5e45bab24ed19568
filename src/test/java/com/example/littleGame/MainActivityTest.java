/*
 * Starts MainActivity against the mock server and checks the first five requests: login, game
 * list, shop info, one onshow report and one onhide report, all carrying the stored open id. It
 * then waits until all five replies have been handled and checks that the login reply was kept and
 * the game list was cached.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.UUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

public class MainActivityTest extends ServerTest {
    @Test
    public void startLogsInLoadsGamesAndReportsShowAndHide() throws Exception {
        reply("yykj_login_android", "{\"errcode\":0}");
        reply("get_all_yy_game_data", GAME_LIST);
        Robolectric.buildActivity(MainActivity.class).setup().pause();

        // setup() creates and resumes the activity, and pause() pauses it. Login also sends
        // get_shop_info, as HttpUtilsTest shows, so onCreate gives three requests and resume and
        // pause give one each: five in all.
        Map<String, List<JSONObject>> sent = take(5);
        assertEquals(UUtils._openid, sent.get("yykj_login_android").get(0).getString("userid"));
        assertEquals(UUtils._openid, sent.get("get_all_yy_game_data").get(0).getString("oepnid"));
        assertEquals("888", sent.get("get_shop_info").get(0).getString("app_id"));
        List<JSONObject> reports = sent.get("add_userkey_log");
        assertEquals(2, reports.size());
        for (JSONObject report : reports) {
            assertEquals(UUtils._openid, report.getString("userid"));
        }
        assertEquals(1, reports.stream().filter(r -> r.getString("content").equals("onshow")).count());
        assertEquals(1, reports.stream().filter(r -> r.getString("content").equals("onhide")).count());
        // All five replies came back; the login data is held and the game list cached.
        await(() -> replied("") == 5);
        assertEquals("{\"errcode\":0}", DataManager.getInstance().getAndroidLoginData());
        assertEquals("g1", DataManager.getInstance().getGameList().get(0).get("id"));
    }
}
