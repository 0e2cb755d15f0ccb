/*
 * Checks the app's start-up path: the Application rebuilding the signed-in user from the saved
 * session, the main screen's category list and its offline message, and NewsByCat keeping its
 * category strip and its ViewPager on the same index in both directions. The static helpers tap,
 * text and page work on views that are already laid out.
 */
package com.dalsalia.tanzanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.SessionHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import news.core.item.CategoryItem;
import news.core.item.UserItem;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class StartTest extends AppHarness {

    /**
     * Sends a real DOWN then UP touch pair to the centre of the row instead of calling
     * performClick, so touch handling on the list sees a tap; a row 200 wide at left 0 is hit at x
     * 100. The row must be laid out, otherwise findViewByPosition gives null.
     */
    static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * instantiateItem returns the fragment the adapter holds for that position; its view stays
     * null until that fragment has created it.
     */
    static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Test
    public void theApplicationRebuildsTheUserFromTheSession() {
        new SessionHelper(RuntimeEnvironment.getApplication()).saveUser(new UserItem("1", "Asha", "a@b.c", "07", "", "google", true));
        // The anonymous subclass attaches the test application as its base context in an instance
        // initializer, so onCreate runs with a context that can read the saved session.
        new TanzaNewsApp() {
            {
                attachBaseContext(RuntimeEnvironment.getApplication());
            }
        }.onCreate();
        assertEquals("1 google true", AppConfig.currentUser.getId() + " " + AppConfig.currentUser.getLoginType() + " " + AppConfig.currentUser.isLoggedIn());
    }

    @Test
    public void theMainScreenListsTheCategoriesAndOpensTheTappedOne() throws Exception {
        reply("{\"code\":\"1\",\"categories\":[{\"id\":\"1\",\"name\":\"Politics\"},{\"id\":\"2\",\"name\":\"Sports\"}]}");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        assertEquals("get_category", request().getString("method"));
        RecyclerView list = activity.findViewById(R.id.recyclerView_newsbycat);
        assertEquals("Sports", ((TextView) list.getChildAt(1)).getText().toString());
        tap(list, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsByCat.class.getName(), opened.getComponent().getClassName());
        // The tapped row's index is passed as the pos extra; the default of 0 keeps a missing
        // extra from passing.
        assertEquals(1, opened.getIntExtra("pos", 0));
    }

    @Test
    public void theMainScreenTellsWhenOffline() {
        setOnline(false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.err_internet_not_conn), text(activity.getWindow().getDecorView(), R.id.textView_empty_msg));
        // Offline, no category request reaches the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void theBrowserKeepsStripAndPagesOnOneIndex() throws Exception {
        for (String name : new String[]{"Politics", "Sports", "Business"}) {
            // Categories are put straight into AppConfig with ids 1, 2 and 3, taken from the
            // list's size as it grows.
            AppConfig.categories.add(new CategoryItem(String.valueOf(AppConfig.categories.size() + 1), name));
        }
        // A dispatcher answers by request content rather than queue order, because the pages load
        // in an order the test does not fix. Category 3, or any page past the first, gets an empty
        // list; every other request gets one item, so cat_id 2 page 1 gives "News of 2". A body
        // that cannot be read gets a 500.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    JSONObject sent = new JSONObject(request.getBody().readUtf8());
                    String category = sent.getString("cat_id");
                    String items = category.equals("3") || sent.getInt("page") > 1 ? "" : "{\"id\":\"" + category + "\",\"title\":\"News of " + category + "\"}";
                    return new MockResponse().setBody("{\"code\":\"1\",\"total\":1,\"news\":[" + items + "]}");
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        NewsByCat activity = Robolectric.buildActivity(NewsByCat.class, new Intent().putExtra("pos", 1)).setup().get();
        settle();
        RecyclerView strip = activity.findViewById(R.id.rv_cat_newsby);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // pos 1 from the intent opens pager page 1 with strip row 1 selected.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getLayoutManager().findViewByPosition(1).isSelected());
        RecyclerView page = page(pager, 1).findViewById(R.id.rv_news_list);
        assertEquals("News of 2", text(page.getChildAt(0), R.id.tv_news_title));
        assertEquals("n", NewsListTest.rows(page));

        tap(strip, 2);
        settle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getLayoutManager().findViewByPosition(2).isSelected());
        assertFalse(strip.getLayoutManager().findViewByPosition(1).isSelected());
        // Moving the pager directly must move the strip's selection back as well.
        pager.setCurrentItem(0);
        settle();
        assertTrue(strip.getLayoutManager().findViewByPosition(0).isSelected());
        // Category 3 got an empty list, so its page shows the no-news text.
        assertEquals(activity.getString(R.string.no_news_found), text(page(pager, 2), R.id.tv_news_empty));
    }
}
