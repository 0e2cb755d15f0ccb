/*
 * Drives NewsByCatActivity, ActivitySearch and NewsByRelatedActivity under Robolectric against
 * AppHarness's mock server, with replies queued before each screen opens. The tests check the
 * request fields sent and the list's row layout, through rows, which encodes each adapter view
 * type as a letter. They also check what each screen does in response: paging with ad slots, empty
 * and error messages, search, the live TV menu item, back navigation after a push, and opening
 * related news. Requests are read in order with request(), and drain() discards earlier ones when
 * a test moves to another screen.
 */
package com.dalsalia.tanzanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import news.core.item.UploadedNewsItem;

public class NewsListTest extends AppHarness {

    /**
     * Setting up the activity sends the first page request; settle lets its reply be handled
     * before the test looks at the list.
     */
    private NewsByCatActivity open() throws Exception {
        NewsByCatActivity activity = Robolectric.setupActivity(NewsByCatActivity.class);
        settle();
        return activity;
    }

    /**
     * The list's rows: n a news item, a an ad slot, f the loading footer.
     */
    static String rows(Activity activity, int listId) {
        return rows((RecyclerView) activity.findViewById(listId));
    }

    static String rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // "naf".charAt maps view type 0 to n, 1 to a and 2 to f; any other type would throw.
            rows.append("naf".charAt(adapter.getItemViewType(i)));
        }
        return rows.toString();
    }

    private String emptyMessage(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textView_empty_msg)).getText().toString();
    }

    private void scrollToEnd(Activity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView_newsbycat);
        // Scrolling to the last row is what asks for another page, as the page checks below show.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }

    @Test
    public void aPushOpenedListPagesWithAdSlotsAndAds() throws Exception {
        // With fromPush "2", the first request carries cat_id 2.
        AppConfig.fromPush = "2";
        AppConfig.categoryTitle = "Sports";
        AppConfig.adsEnabled = true;
        // Three replies are queued: items 1 to 10 of 12, items 11 and 12, then an empty page.
        replyNews(1, 10, 12);
        replyNews(11, 2, 12);
        reply("{\"code\":\"1\",\"total\":12,\"news\":[]}");
        NewsByCatActivity activity = open();
        JSONObject first = request();
        assertEquals("get_news 1 2", first.getString("method") + " " + first.getInt("page") + " " + first.getString("cat_id"));
        // Ten items give an ad slot after each group of five, followed by the loading footer.
        assertEquals("nnnnnannnnnaf", rows(activity, R.id.recyclerView_newsbycat));
        RecyclerView list = activity.findViewById(R.id.recyclerView_newsbycat);
        // The first slot, bound through row, reads "Ad 1" on the admob network the harness sets.
        assertEquals("Ad 1", ((TextView) row(list, 5)).getText().toString());

        scrollToEnd(activity);
        assertEquals(2, request().getInt("page"));
        // Items 11 and 12 do not fill a group of five, so no slot follows them; the footer stays
        // until a page comes back empty.
        assertEquals("nnnnnannnnnannf", rows(activity, R.id.recyclerView_newsbycat));
        scrollToEnd(activity);
        assertEquals(3, request().getInt("page"));
        // The empty third page removes the footer, leaving 12 news rows and two slots.
        assertEquals("nnnnnannnnnann", rows(activity, R.id.recyclerView_newsbycat));
        scrollToEnd(activity);
        // Paging has ended, so one more scroll sends no fourth request.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void noAdSlotFollowsTheLastItemOfAll() throws Exception {
        AppConfig.adsEnabled = true;
        AppConfig.adsNetwork = "facebook";
        replyNews(1, 10, 10);
        NewsByCatActivity activity = open();
        // With exactly 10 items of 10, no slot follows the last item, so only one slot appears
        // before the footer.
        assertEquals("nnnnnannnnnf", rows(activity, R.id.recyclerView_newsbycat));
        RecyclerView list = activity.findViewById(R.id.recyclerView_newsbycat);
        // On the facebook network the slot shows the sponsored string instead.
        assertEquals(activity.getString(R.string.sponsored), ((TextView) row(list, 5)).getText().toString());
    }

    @Test
    public void emptyOfflineUnreachableAndUnauthorizedReplies() throws Exception {
        // The harness's fail-fast default reply has an empty news array, which gives the no-news
        // message.
        NewsByCatActivity empty = open();
        assertEquals(empty.getString(R.string.no_news_found), emptyMessage(empty));

        setOnline(false);
        NewsByCatActivity offline = open();
        assertEquals(offline.getString(R.string.err_internet_not_conn), emptyMessage(offline));
        // Offline shows the no-internet message; the retry helper then checks that paging resumes
        // at page 2 once back online.
        retryOnlineThenScroll(offline, R.id.recyclerView_newsbycat);

        // Code "-1" opens an error dialog holding the server's message.
        reply("{\"code\":\"-1\",\"message\":\"Blocked\"}");
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Blocked", shadowOf(dialog).getMessage().toString());

        // With the server stopped no reply arrives, and the server-connection error is shown.
        server.shutdown();
        NewsByCatActivity unreachable = open();
        assertEquals(unreachable.getString(R.string.err_server_no_conn), emptyMessage(unreachable));
    }

    @Test
    public void aSubmittedQueryOpensTheSearchWhichListsTheMatches() throws Exception {
        NewsByCatActivity activity = open();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar_cat)).getMenu().findItem(R.id.menu_search).getActionView();
        // A blank query starts nothing; "cup" starts ActivitySearch, and its intent is reused
        // below to build that screen.
        search.setQuery("  ", true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        search.setQuery("cup", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySearch.class.getName(), intent.getComponent().getClassName());

        // Drops the category screen's own request so that request() reads the search.
        drain();
        replyNews(4, 2, 2);
        ActivitySearch results = Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
        settle();
        JSONObject sent = request();
        // The query travels in the title field of a search_news request.
        assertEquals("search_news cup", sent.getString("method") + " " + sent.getString("title"));
        RecyclerView list = results.findViewById(R.id.rv_news_list);
        // replyNews(4, 2, 2) lists items 4 and 5, so row 1 is News 5.
        assertEquals("News 5", StartTest.text(row(list, 1), R.id.tv_news_title));
    }

    @Test
    public void theLiveTvItemShowsOnlyWhenEnabledAndOpensTheStream() throws Exception {
        AppConfig.tvEnabled = false;
        Menu hidden = ((Toolbar) open().findViewById(R.id.toolbar_cat)).getMenu();
        assertFalse(hidden.findItem(R.id.menu_tv).isVisible());
        AppConfig.tvEnabled = true;
        NewsByCatActivity activity = open();
        MenuItem tv = ((Toolbar) activity.findViewById(R.id.toolbar_cat)).getMenu().findItem(R.id.menu_tv);
        assertTrue(tv.isVisible());
        activity.onOptionsItemSelected(tv);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The stream opens as an ACTION_VIEW intent on AppConfig.tvUrl.
        assertEquals(Intent.ACTION_VIEW + " " + AppConfig.tvUrl, intent.getAction() + " " + intent.getDataString());
    }

    @Test
    public void backFromAPushOpensTheMainScreenOnce() throws Exception {
        AppConfig.fromPush = "2";
        NewsByCatActivity pushed = open();
        pushed.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
        // Going back resets fromPush to "0", so the next screen just finishes on back and starts
        // nothing.
        assertEquals("0", AppConfig.fromPush);
        NewsByCatActivity plain = open();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void aTappedItemOpensItsRelatedNews() throws Exception {
        // A single item, id 7 with cat_id "2,2,3", is tapped; the related request below carries
        // both.
        replyNews(7, 1, 1);
        NewsByCatActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView_newsbycat);
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsByRelatedActivity.class.getName(), intent.getComponent().getClassName());

        drain();
        replyNews(8, 2, 2);
        NewsByRelatedActivity related = Robolectric.setupActivity(NewsByRelatedActivity.class);
        settle();
        JSONObject sent = request();
        assertEquals("get_relative_news 7 2,2,3", sent.getString("method") + " " + sent.getString("id") + " " + sent.getString("cat_id"));
        // Ads are off in the harness, and two items of 2 leave only two news rows.
        assertEquals("nn", rows(related, R.id.recyclerView_newsbycat));
        setOnline(false);
        // The same offline-then-retry path is checked on a fresh related screen.
        retryOnlineThenScroll(Robolectric.setupActivity(NewsByRelatedActivity.class), R.id.recyclerView_newsbycat);
    }
}
