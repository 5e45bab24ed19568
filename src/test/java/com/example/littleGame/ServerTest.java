/*
 * Base class for the Robolectric tests. Each test gets a fresh MockWebServer, whose address is
 * published as the api.host system property, and starts with no login data and an empty game list.
 * The act query parameter picks each reply, and an act without a set reply gets {"errcode":0}.
 * Helpers collect the requests the server received and run the main Looper until replies have been
 * handled.
 */
package com.example.littleGame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

// MockWebServer as api.host, the stand-in for the game's server: it answers each act with the
// reply put in replies, else {"errcode":0}.
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * One game in the server's format, with cdn_domain "C/". HttpUtilsTest shows that it is cached
     * as id g1, version 2, type 3 and downUrl C/erge/g1/2/2.zip.
     */
    protected static final String GAME_LIST = "{\"errcode\":0,\"data\":{\"cdn_domain\":\"C/\",\"game_list\":"
            + "[{\"game_name\":\"g1\",\"real_name\":\"Game\",\"pic_url\":\"p\",\"version\":\"2\",\"game_category\":\",3,5\"}]}}";
    protected final MockWebServer server = new MockWebServer();
    protected final Map<String, MockResponse> replies = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The reply is looked up when each request arrives, so reply() still takes effect
                // if called before that. A URL without an act looks up null and gets the default
                // reply.
                MockResponse reply = replies.get(request.getRequestUrl().queryParameter("act"));
                return reply != null ? reply : new MockResponse().setBody("{\"errcode\":0}");
            }
        });
        server.start();
        System.setProperty("api.host", "http://" + server.getHostName() + ":" + server.getPort());
        // DataManager is a process-wide singleton, so state left by an earlier test is cleared
        // here.
        DataManager.getInstance().setLoginData(null);
        DataManager.getInstance().setGameList(new ArrayList<>());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    // The bodies of the next count requests, by act.
    protected Map<String, List<JSONObject>> take(int count) throws InterruptedException {
        Map<String, List<JSONObject>> sent = new HashMap<>();
        for (int i = 0; i < count; i++) {
            // takeRequest returns null after 5 seconds. If too few requests arrive, the next line
            // then fails the test with a NullPointerException.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            String body = request.getBody().readUtf8();
            System.out.println("server received " + request.getPath() + " " + body);
            // Requests are grouped by act, so their order within the batch is lost and callers
            // look them up by act.
            sent.computeIfAbsent(request.getRequestUrl().queryParameter("act"), k -> new ArrayList<>())
                    .add(JSON.parseObject(body));
        }
        return sent;
    }

    protected void reply(String act, String body) {
        replies.put(act, new MockResponse().setBody(body));
    }

    // How many replies HttpUtils.post has logged for the apis that end in api.
    protected static long replied(String api) {
        // Counts log lines with tag HttpUtils that contain api followed by " onResponse". An empty
        // api matches every logged reply, as MainActivityTest uses it.
        return ShadowLog.getLogsForTag("HttpUtils").stream().filter(l -> l.msg.contains(api + " onResponse")).count();
    }

    // Runs the main Looper, where replies are delivered, until condition holds.
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 500 rounds of about 10 ms, roughly five seconds, before the assert below
        // fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // idle() runs the callbacks posted to the main Looper so far, which is where replies
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
