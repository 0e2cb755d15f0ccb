package com.dalsalia.tanzanews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

import news.core.item.UserItem;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

/**
 * Screens under Robolectric against a MockWebServer standing for the API server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        QueueDispatcher dispatcher = new QueueDispatcher();
        dispatcher.setFailFast(new MockResponse().setBody("{\"code\":\"1\",\"total\":0,\"news\":[]}"));
        server.setDispatcher(dispatcher);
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
        inline();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected static void signIn(String id, String loginType, boolean reporter) {
        AppConfig.currentUser = new UserItem(id, "Asha", "asha@example.com", "0700", "", loginType, reporter);
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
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

    /**
     * Back online, taps retry on a list that went offline and scrolls to its end: page 2 is asked for.
     */
    protected void retryOnlineThenScroll(android.app.Activity activity, int listId) throws Exception {
        setOnline(true);
        replyNews(1, 10, 11);
        activity.findViewById(R.id.button_empty_try).performClick();
        settle();
        drain();
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(9);
        settle();
        org.junit.Assert.assertEquals(2, request().getInt("page"));
    }

    protected JSONObject request() throws Exception {
        return new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
    }

    /**
     * Drops the requests received so far.
     */
    protected void drain() throws Exception {
        while (server.takeRequest(100, TimeUnit.MILLISECONDS) != null) {
        }
    }

    /**
     * The row at this position of a list's adapter, as it binds it.
     */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Runs the main looper until it is idle; tasks run at once, on this thread (see inline()).
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes every AsyncTask run its work at once when executed, so a reply is there for the next
     * idle of the main looper.
     */
    public static void inline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }
}
