/*
 * Tests HttpUtils against the mock server from ServerTest: the body each call sends, what replies
 * leave in DataManager and the preferences, and how login callbacks are served. Sent requests are
 * checked on the server side with take. Effects of replies are checked only after await has run
 * the main Looper until they are handled.
 */
package com.example.littleGame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.MyApplication;
import com.example.littleGame.ServerTest;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class HttpUtilsTest extends ServerTest {
    /**
     * A shop reply whose recharge array is cached as the text "[1]".
     */
    private static final String RECHARGE = "{\"errcode\":0,\"data\":{\"recharge\":[1]}}";

    /**
     * Keeps the last result or error, so a test can wait for either one.
     */
    private static class Recorder implements HttpResponseCall {
        Object data;
        Exception error;

        @Override
        public void onResponse(Object data) {
            this.data = data;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }
    }

    private JSONObject takeOne(String act) throws InterruptedException {
        // Takes exactly one request. If that request has another act, the get returns null and the
        // test fails with a NullPointerException.
        return take(1).get(act).get(0);
    }

    private static SharedPreferences prefs(String name) {
        return MyApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void postHandsTheReplyBodyToTheCallback() throws Exception {
        Recorder call = new Recorder();
        // The act in the path picks the server's reply, and the server gets the body as sent.
        HttpUtils.post("/api.php?act=any", "{\"a\":1}", call);
        assertEquals(1, takeOne("any").getIntValue("a"));
        await(() -> call.data != null);
        // The callback gets the raw reply body as a string, not parsed JSON.
        assertEquals("{\"errcode\":0}", call.data);
    }

    @Test
    public void sendCollectInfoReportsTheGameName() throws Exception {
        HttpUtils.sendCollectInfo("g1");
        JSONObject sent = takeOne("add_log");
        assertEquals("g1", sent.getString("yy_game_name"));
        assertEquals(UUtils._openid, sent.getString("userid"));
    }

    @Test
    public void onResumeReportsTheAppOrTheGameAndTheMainPage() throws Exception {
        // A page with both game flags false is reported as app_type 1.
        HttpUtils.onResume(new GameUtil("888", false, false, false));
        assertEquals(1, takeOne("add_userkey_log").getIntValue("app_type"));

        // Puts g1 in the game list so that its version can be looked up.
        HttpUtils.cacheGameList(GAME_LIST);
        // A game shown as the main page sends two reports. One is app_type 1 for the app. The
        // other is app_type 3 for the game, with content onshow, the cached version 2, and g1
        // under aaid.
        HttpUtils.onResume(new GameUtil("g1", true, false, true));
        List<JSONObject> sent = take(2).get("add_userkey_log");
        // The two reports can arrive in either order, so they are sorted by app_type before
        // comparing.
        sent.sort((a, b) -> a.getIntValue("app_type") - b.getIntValue("app_type"));
        assertEquals(Arrays.asList(1, 3), Arrays.asList(sent.get(0).getIntValue("app_type"), sent.get(1).getIntValue("app_type")));
        assertEquals("onshow", sent.get(1).getString("content"));
        assertEquals("2", sent.get(1).getString("version"));
        assertEquals("g1", sent.get(1).getString("aaid"));
    }

    @Test
    public void onPauseAddsTheReportedSecondsToTheGameAndUseTimeButResumeDoesNot() throws Exception {
        GameUtil app = new GameUtil("888", false, false, false);
        HttpUtils.onResume(app);
        // The sleeps make the stay last at least one second. The second resume must add no time,
        // so both totals equal the seconds in the single onhide report.
        Thread.sleep(1000);
        HttpUtils.onPause(app);
        Thread.sleep(1000);
        HttpUtils.onResume(app);
        JSONObject hide = take(3).get("add_userkey_log").stream()
                .filter(r -> r.getString("content").equals("onhide")).findFirst().get();
        long seconds = hide.getLongValue("stayorleave_second");
        assertTrue(seconds >= 1);
        // The app's time is kept under its app id in game_time and is also added to app_use_time
        // in persistence_data.
        assertEquals(seconds, prefs("game_time").getLong("888", 0));
        assertEquals(seconds, prefs("persistence_data").getLong("app_use_time", 0));
    }

    @Test
    public void androidLoginKeepsTheReplyAndAnswersFromItOnceLoggedIn() throws Exception {
        // The reply has no errcode, yet the test expects it to be kept as login data.
        reply("yykj_login_android", "{\"token\":\"t\"}");
        List<Object> queued = new ArrayList<>();
        // A callback registered before login is queued and gets the reply body once the reply is
        // handled.
        HttpUtils.registerLoginCallback(queued::add);
        HttpUtils.androidLogin(null);
        // Login also sends get_shop_info for app "888", so two requests are taken.
        Map<String, List<JSONObject>> sent = take(2);
        assertEquals(UUtils._openid, sent.get("yykj_login_android").get(0).getString("userid"));
        assertEquals("888", sent.get("get_shop_info").get(0).getString("app_id"));
        await(() -> DataManager.getInstance().isAndroidLogin());
        assertEquals("{\"token\":\"t\"}", DataManager.getInstance().getAndroidLoginData());
        assertEquals(Arrays.asList("{\"token\":\"t\"}"), queued);

        Recorder again = new Recorder();
        // Once logged in, androidLogin answers right away from the held data and sends nothing, so
        // the server still counts two requests.
        HttpUtils.androidLogin(again);
        assertEquals("{\"token\":\"t\"}", again.data);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void allYYGamedataCachesTheGameList() throws Exception {
        reply("get_all_yy_game_data", GAME_LIST);
        HttpUtils.allYYGamedata(null);
        await(() -> DataManager.getInstance().getGameList().size() == 1);
        Map<String, String> game = DataManager.getInstance().getGameList().get(0);
        // The expected downUrl is cdn_domain, then "erge/", then id, then version, then version
        // again plus ".zip": C/ + erge/ + g1/ + 2/ + 2.zip.
        assertEquals("C/erge/g1/2/2.zip", game.get("downUrl"));
        // The type comes from game_category ",3,5" through getType.
        assertEquals("3", game.get("type"));
        assertEquals("C/", prefs("data_manager").getString("cdn_domain", null));
    }

    @Test
    public void requstShopInfoKeepsTheRechargeList() throws Exception {
        reply("get_shop_info", RECHARGE);
        HttpUtils.requstShopInfo();
        // Only the HttpUtils log shows that this reply was handled, so the test waits on it.
        await(() -> replied("get_shop_info") == 1);
        assertEquals("[1]", prefs("data_manager").getString("recharge_list", null));
    }

    @Test
    public void addNavigateClickReportsTheIcon() throws Exception {
        HttpUtils.addNavigateClick("icon");
        // The icon name is sent under test_icon_name to act add_navigate_click.
        assertEquals("icon", takeOne("add_navigate_click").getString("test_icon_name"));
    }

    @Test
    public void addDowloadMatrixClickReportsTheTarget() throws Exception {
        // Uses the same act as addNavigateClick, with the target app id and navigate type sent as
        // numbers.
        HttpUtils.addDowloadMatrixClick(7, 2);
        JSONObject sent = takeOne("add_navigate_click");
        assertEquals(7, sent.getIntValue("to_appid"));
        assertEquals(2, sent.getIntValue("navigateType"));
        assertEquals(UUtils._openid, sent.getString("userid"));
    }

    @Test
    public void registerLoginCallbackGivesHeldLoginDataAtOnce() {
        // Login data that is already held reaches a new callback before registerLoginCallback
        // returns.
        DataManager.getInstance().setLoginData("d");
        List<Object> got = new ArrayList<>();
        HttpUtils.registerLoginCallback(got::add);
        assertEquals(Arrays.asList("d"), got);
    }

    @Test
    public void serverErrorReachesOnErrorAndQueuedLoginCallbacksGetNull() throws Exception {
        // A 500 status becomes an error in the HTTP layer, so onError gets it, queued callbacks
        // get null and no login data is kept.
        replies.put("yykj_login_android", new MockResponse().setResponseCode(500));
        List<Object> queued = new ArrayList<>();
        HttpUtils.registerLoginCallback(queued::add);
        Recorder call = new Recorder();
        HttpUtils.androidLogin(call);
        // Drains the login and shop requests.
        take(2);
        await(() -> call.error != null);
        assertEquals(Arrays.asList((Object) null), queued);
        assertFalse(DataManager.getInstance().isAndroidLogin());
    }

    @Test
    public void nonzeroErrcodeKeepsTheCachedLists() throws Exception {
        // Seeds the game list and cdn_domain "C/", and the first shop reply below seeds recharge
        // "[1]".
        HttpUtils.cacheGameList(GAME_LIST);
        reply("get_shop_info", RECHARGE);
        HttpUtils.requstShopInfo();
        await(() -> replied("get_shop_info") == 1);

        // With errcode 1, both replies are still logged as handled, but neither list nor
        // cdn_domain is replaced.
        reply("get_shop_info", "{\"errcode\":1,\"data\":{\"recharge\":[2]}}");
        reply("get_all_yy_game_data", "{\"errcode\":1,\"data\":{\"cdn_domain\":\"D/\",\"game_list\":[]}}");
        HttpUtils.requstShopInfo();
        HttpUtils.allYYGamedata(null);
        await(() -> replied("get_shop_info") == 2 && replied("get_all_yy_game_data") == 1);
        assertEquals("[1]", prefs("data_manager").getString("recharge_list", null));
        assertEquals("C/", prefs("data_manager").getString("cdn_domain", null));
        assertEquals(1, DataManager.getInstance().getGameList().size());
    }

    @Test
    public void registerLoginCallbackOfflineGivesNullFirst() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkUtil.isNetConnected returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        DataManager.getInstance().setLoginData("d");
        List<Object> got = new ArrayList<>();
        HttpUtils.registerLoginCallback(got::add);
        // When offline, the callback first gets null and then the held data as well.
        assertEquals(Arrays.asList(null, "d"), got);
    }

    @Test
    public void getTypeTakesTheFirstNonEmptyItem() {
        // The asserts show that the first non-empty item between commas is returned, and "0" when
        // every item is empty.
        assertEquals("3", HttpUtils.getType(",3,5"));
        assertEquals("0", HttpUtils.getType(",,"));
    }
}
