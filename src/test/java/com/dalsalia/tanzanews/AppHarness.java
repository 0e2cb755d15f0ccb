package com.dalsalia.tanzanews;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.dalsalia.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import news.core.item.UserItem;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Screens under Robolectric against a MockWebServer standing for the API server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        AppConfig.serverUrl = server.url("/api").toString();
        AppConfig.categories.clear();
        AppConfig.fromPush = "0";
        AppConfig.tvEnabled = true;
        AppConfig.adsEnabled = false;
        AppConfig.adInterval = 5;
        AppConfig.adsNetwork = "admob";
        AppConfig.profileChanged = false;
        AppConfig.newsUpdated = false;
        signIn("", "normal", false);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected static void signIn(String id, String loginType, boolean reporter) {
        AppConfig.currentUser = new UserItem(id, "Asha", "asha@example.com", "0700", "", loginType, reporter);
    }

    protected void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /**
     * A list reply: items with ids from..from+count-1, and the total count.
     */
    protected void replyNews(int from, int count, int total) {
        StringBuilder items = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            items.append(i > from ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"News ").append(i)
                    .append("\",\"cat_id\":\"2,2,3\",\"type\":\"image\"}");
        }
        reply("{\"code\":\"1\",\"message\":\"\",\"total\":" + total + ",\"news\":[" + items + "]}");
    }

    protected JSONObject request() throws Exception {
        return new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
    }

    /**
     * Runs the main looper until every started AsyncTask has answered.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
