/*
 * Sends JSON bodies by POST through OkHttpUtils and builds every report, login and catalogue
 * request in this class on that one post method. onResume and onPause share a static clock, so
 * each call measures whole seconds since the previous one; onPause also adds that value to game
 * time and stored use time. androidLogin either replays cached login data or posts a login
 * request, then hands the result to every callback queued by registerLoginCallback and empties the
 * queue. allYYGamedata and requstShopInfo parse their responses and store the game list, CDN
 * domain and recharge list in DataManager.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.MyApplication;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.net.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class HttpUtils {
    private static final String TAG = "HttpUtils";

    /**
     * The URL is the host plus api, so api must start with "/". The host is the system property
     * api.host, https://api.games.example by default. An exception thrown while building or
     * queuing the request is only logged here, and callback is then never invoked.
     */
    public static void post(final String api, String content, final HttpResponseCall callback) {
        try {
            String url = System.getProperty("api.host", "https://api.games.example") + api;
            OkHttpUtils.postString()
                    .url(url)
                    .content(content)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id)  throws Exception{
                            // The body is read here as a String, so the Object later passed to
                            // onResponse and to HttpResponseCall.onResponse is that String.
                            return response.body().string();
                        }
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Network and parse failures arrive here; they are logged with the api
                            // path and request id, then forwarded only when a callback was given.
                            Log.e(TAG, api + " onError: " + id, e);
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            Log.d(TAG, "api: " + api + " onResponse: " + id + response.toString());
                            if (callback != null) {
                                callback.onResponse(response);
                            }
                        }
                    });


        } catch (Exception e) {
            Log.e(TAG, "post: api:" + api, e);
        }
    }

    /**
     * Fire-and-forget: the null callback means any response or error is only logged by post.
     */
    public static void sendCollectInfo(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", "888");
        params.put("version", "1.0.0");
        params.put("userid", UUtils._openid);
        params.put("type", 5);
        params.put("yy_game_name", name);
        String content = JSON.toJSONString(params);
        post("/erge_api.php?act=add_log", content, null);
    }


    /**
     * Zero means the clock has never been read. After that it holds the time of the last
     * getStayorleaveSecond call, shared by onResume and onPause.
     */
    private static long sendTime = 0;
    private static int stayOrLeaveSecond = 0;

    /**
     * The first call only starts the clock and returns the stored value, which is 0 at startup.
     * Each later call returns the whole seconds since the previous call and restarts the clock.
     * For example, calls at 10,000 ms and then 14,700 ms return (14,700 − 10,000) / 1000 = 4,
     * truncated by integer division.
     */
    private static int getStayorleaveSecond() {
        if (sendTime == 0) {
            // first time
            sendTime = System.currentTimeMillis();
        } else {
            long time = System.currentTimeMillis();
            stayOrLeaveSecond = (int) ((time - sendTime) / 1000);
            sendTime = time;
        }
        return stayOrLeaveSecond;
    }

    /**
     * Builds the app-level activity report. key is the event name passed by the callers ("onshow"
     * or "onhide"), and addtime is the stored install time for the game's app id.
     */
    private static String getOnShowHideData(String key, int time, GameUtil gameUtil) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_type", 1);
        params.put("app_id", "888");
        params.put("version", "1.0.0");
        params.put("userid", UUtils._openid);
        params.put("content", key);   //onshow  onhide

        // Install time is looked up per app id, so app-level and game-level reports for the same
        // game carry the same addtime.
        long installTime = PersistenceData.getInstance().getMiniGameInstallTime(gameUtil.getAppId());
        params.put("addtime", installTime);
        params.put("stayorleave_second", time);  //停留时长

        // The push token is read on every report through getPushTokenOnce, whatever that getter
        // returns after its first use.
        params.put("device_token", DataManager.getInstance().getPushTokenOnce());
        return JSON.toJSONString(params);
    }

    /**
     * Builds the game-level report. It requires DataManager to hold a GameInfo for this app id,
     * because getAid is called on it directly. Unlike the app report, it carries the game's own
     * version from GameUtil and the game name.
     */
    private static String getOnShowHideGameData(String key, GameUtil gameUtil, int stayOrLeaveTime) {
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(gameUtil.getAppId());

        Map<String, Object> params = new HashMap<>();
        params.put("app_type",3);
        params.put("gameName", gameUtil.getAppId());
        params.put("userid", UUtils._openid);
        params.put("content", key);
        long installTime = PersistenceData.getInstance().getMiniGameInstallTime(gameUtil.getAppId());
        params.put("addtime", installTime);
        params.put("stayorleave_second", stayOrLeaveTime);  //停留时长

        params.put("aaid", gameInfo.getAid());
        params.put("android_version", "1.0.0");
        params.put("version", gameUtil.getGameVersion(gameUtil.getAppId()));
        return JSON.toJSONString(params);
    }


    public static void onResume(GameUtil gameUtil) {
        if (null == gameUtil) {
            return;
        }
        // Read the elapsed time once, so every report sent below carries the same value. Reading it
        // again would reset the clock and return about 0. It is time spent away, so it is not added
        // to the stored use time; onPause adds the time spent in the foreground.
        int stayOrLeaveTime = getStayorleaveSecond();
        // H5 games and games get the game-level report, and everything else gets the app-level
        // report. A game on its Android main page also sends an extra app-level report below, so
        // that case produces two posts with the same elapsed time.
        if (gameUtil.isH5Game() || gameUtil.isGame()) {
            //H5的活跃数据上报
            post("/api.php?act=add_userkey_log", getOnShowHideGameData("onshow", gameUtil, stayOrLeaveTime), null);
        }else {
            //应用的活跃数据上报
            String content = getOnShowHideData("onshow", stayOrLeaveTime, gameUtil);
            post("/api.php?act=add_userkey_log", content, null);
        }
        //判断游戏是否在主页面
        if (gameUtil.isGameAndAndroidMainPage()) {
           //上报主页面的活跃
            String content = getOnShowHideData("onshow", stayOrLeaveTime, gameUtil);
            post("/api.php?act=add_userkey_log", content, null);
        }
    }


    public static void onPause(GameUtil gameUtil) {
        if (null == gameUtil) {
            return;
        }
        // Read once, like in onResume. Here the value is the foreground time since the last
        // onResume, and the same number goes to every report, to the game time counter and to the
        // stored use time.
        int stayOrLeaveTime = getStayorleaveSecond();

        // Built once and reused both by the non-game branch and by the main-page report below, so
        // both carry identical JSON.
        String content = getOnShowHideData("onhide", stayOrLeaveTime, gameUtil);
        //计算游戏时长
        CountGameTime.getInstance().AddGameTime(gameUtil.getAppId(), stayOrLeaveTime);
        if (gameUtil.isH5Game() || gameUtil.isGame()) {
            //H5的活跃数据上报
            post("/api.php?act=add_userkey_log", getOnShowHideGameData("onhide", gameUtil, stayOrLeaveTime), null);
        }else {
            //应用的数据上报
             post("/api.php?act=add_userkey_log", content, null);
        }

        //判断游戏是否在主页面
        if (gameUtil.isGameAndAndroidMainPage()) {
            //上报主页面的活跃
            post("/api.php?act=add_userkey_log", content, null);
        }
        // Stored use time grows only on pause, which keeps time spent away (measured in onResume)
        // out of the total.
        PersistenceData.getInstance().updateAppUseTime(stayOrLeaveTime);
    }


    /**
     * On the cached path the queued callbacks are dispatched only when call is non-null, and the
     * shop request is skipped because of the early return. On the network path the shop request is
     * queued right after the login post, without waiting for its result.
     */
    public static void androidLogin(final HttpResponseCall call) {

        if (DataManager.getInstance().isAndroidLogin()) {
            if (call != null) {
                call.onResponse(DataManager.getInstance().getAndroidLoginData());
                dispatchedRegisterCallback("android_login", DataManager.getInstance().getAndroidLoginData());
            }
            return;
        }
        Context context = PersistenceData.getInstance().getContext();
        String params = UUtils.get_android_info(context);
        // This is a plain text replacement on the whole JSON string, so every occurrence of
        // "openid" changes, in keys and values alike.
        params = params.replace("openid", "userid");
        JSONObject json = JSONObject.parseObject(params);
        json.put("version", "1.0.0");
        json.put("api_version", 1);
        Log.d(TAG, "androidLogin: " + json.toString());
        post("/api.php?act=yykj_login_android", json.toString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                if (call != null) {
                    call.onResponse(data);
                }
                // The caller sees the response before it is stored. A caller that reads
                // DataManager inside its own onResponse will not yet find this login data there.
                DataManager.getInstance().setLoginData(data);
                dispatchedRegisterCallback("android_login", data);
            }

            @Override
            public void onError(Exception e) {
                if (call != null) {
                    call.onError(e);
                }
                // Queued listeners receive null on failure and are then removed, so they must
                // treat null as "no login data" and register again to retry.
                dispatchedRegisterCallback("android_login", null);
            }
        });
        requstShopInfo();
    }

    // 取逗号分隔列表中的第一个非空项，没有则为 "0"
    static String getType(String types) {
        // Empty pieces are skipped. For example, ",3,5" splits into "", "3" and "5" and gives "3",
        // while "" or "," gives "0".
        for (String s : types.split(",")) {
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        }
        return "0";
    }

    static void cacheGameList(String jsonString) {
        try {
            List<Map<String, String>> resultlist = new ArrayList<>();
            JSONObject data = JSON.parseObject(jsonString);
            // Nothing is stored unless errcode is 0, so on a server error the previous CDN domain
            // and game list stay in place.
            if (data.getIntValue("errcode") == 0) {
                /*
                    保存游戏列表的cdn
                 */
                String cdn_domain = data.getJSONObject("data").getString("cdn_domain");
                DataManager.getInstance().saveCdnDomain(cdn_domain);
                JSONArray jsondata = data.getJSONObject("data").getJSONArray("game_list");
                for (int i = 0; i < jsondata.size(); i++) {
                    JSONObject jsonObject = jsondata.getJSONObject(i);
                    Map<String, String> item = new HashMap<String, String>();
                    String id = jsonObject.getString("game_name");
                    String version = jsonObject.getString("version");
                    String game_category = jsonObject.getString("game_category");
                    // The CDN domain is joined without a separator, so it must end with "/". For
                    // example, cdn_domain "D/", game_name "g1" and version "3" give
                    // "D/erge/g1/3/3.zip".
                    String downUrl = String.format("%serge/%s/%s/%s.zip", cdn_domain, id, version, version);
                    item.put("id", id);
                    item.put("name", jsonObject.getString("real_name"));
                    item.put("imgurl", jsonObject.getString("pic_url"));
                    item.put("downUrl", downUrl);
                    item.put("version", version);
                    String type = getType(game_category);
                    item.put("type", type);
                    resultlist.add(item);
                }
                // The list is saved only after every entry has been parsed. An exception partway
                // through leaves the earlier game list unchanged, although the new CDN domain has
                // already been saved.
                DataManager.getInstance().setGameList(resultlist);
            }

        } catch (Exception e) {
            Log.e("HttpUtils.allYYGamedata", "ERROR : ", e);
        }
    }

    /**
     * The raw response goes to the caller first and is cached afterwards. Both steps share one
     * try, so an exception thrown by the caller's onResponse skips the caching.
     */
    public static void allYYGamedata(final HttpResponseCall callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);
        params.put("app_id", 485);
        params.put("c_type", 1);
        params.put("oepnid", PersistenceData.getInstance().getOpneId());
        params.put("version", "1.2.10");

        post("/erge_api.php?act=get_all_yy_game_data", JSON.toJSONString(params), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                try {
                    if (callback != null) {
                        callback.onResponse(data);
                    }
                    cacheGameList(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }


    public static void requstShopInfo() {
        JSONObject json = new JSONObject();
        json.put("app_type", 1);
        json.put("version", "1.0.0");
        json.put("app_id", "888");
        json.put("mydata_version", 100);
        String postdata = json.toJSONString();

        HttpUtils.post("/erge_api.php?act=get_shop_info", postdata, new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                try {
                    // The recharge list is cached only when errcode is 0 and data contains a
                    // "recharge" key. Any other reply, or a parse failure, leaves the cached list
                    // as it was.
                    JSONObject result = JSONObject.parseObject(data.toString());
                    int errcode = result.getIntValue("errcode");
                    if (errcode == 0) {
                        JSONObject ret = result.getJSONObject("data");
                        if (null != ret && ret.containsKey("recharge")) {
                            JSONArray list = ret.getJSONArray("recharge");
                            DataManager.getInstance().cacheRechargeList(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

     /**
      * Posts to the same add_navigate_click action as addDowloadMatrixClick but with an icon name
      * instead of a target app id. The response is only logged.
      */
     public static void addNavigateClick(String testIconName) {
        Map<String, Object> data = new HashMap<>();
        data.put("app_type", 1);
        data.put("app_id", "888");
        data.put("userid", UUtils._openid);
        data.put("test_icon_name", testIconName);
        data.put("version", "1.0.0");
        String content = JSON.toJSONString(data);
        HttpUtils.post("/api.php?act=add_navigate_click", content, new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                Log.d(TAG, "onResponse: " + data);
            }

            @Override
            public void onError(Exception e) {
                Log.w(TAG, "onError: " + e.getMessage());
            }
        });
    }

    /**
     * userid here comes from PersistenceData, not from UUtils._openid as in the other reports. The
     * server reply is only logged.
     */
    public static void addDowloadMatrixClick(int toAid, int type) {
        JSONObject data = new JSONObject();
        data.put("app_type", 1);
        data.put("app_id", "888");
        data.put("userid", PersistenceData.getInstance().getOpneId());
        data.put("version", "1.0.0");
        data.put("to_appid", toAid);
        data.put("navigateType", type);
        data.put("show_type", 0);
        String content = data.toJSONString();
        HttpUtils.post("/api.php?act=add_navigate_click",content, new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                Log.d(TAG, "onResponse: "+data);
            }

            @Override
            public void onError(Exception e) {
                Log.w(TAG, "onError: "+e.getMessage());
            }
        });
    }

    /**
     * Listeners waiting for the Android login result. dispatchedRegisterCallback calls each one
     * once and then empties the list.
     */
    static List<HttpUtilsDataCallBack> callBacks = new ArrayList<>();
    public static void registerLoginCallback(HttpUtilsDataCallBack callback) {
        // Being offline does not return early. The callback first gets null and then is still
        // either answered with cached login data or queued, so it may be called twice.
        if (!NetworkUtil.isNetConnected(MyApplication.getContext())) {
            callback.onData(null);
        }
        if (DataManager.getInstance().isAndroidLogin()) {
            callback.onData(DataManager.getInstance().getAndroidLoginData());
            return;
        }
        callBacks.add(callback);
    }

    /**
     * Only the "android_login" key dispatches. Each queued listener gets the same data object, and
     * the list is cleared afterwards so later logins do not call them again.
     */
    static void dispatchedRegisterCallback(String key,Object data) {
        if ("android_login".equals(key)) {
            if (callBacks.size() > 0) {
                for (HttpUtilsDataCallBack callBack : callBacks) {
                    callBack.onData(data);
                }
                callBacks.clear();
            }
        }
    }

    public interface HttpUtilsDataCallBack{
        void onData(Object data);
    }
}
