/*
 * Shows a paged list of news in a RecyclerView and loads one page per NewsTask: the first when the
 * view is built, and later ones when EndlessScrollListener asks for more. The fragment's arguments
 * choose the request: "get_news" with the "cat_id" set by newInstance, or "search_news" when a
 * "query" string is present. Two shared flags control paging. One skips a scroll-triggered load
 * while a request is in flight. The other stops paging once a page comes back empty, the server
 * gives no reply or the network is off. Pages that hold items are appended to newsList, and the
 * adapter is told to redraw.
 */
package news.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.tanzanews.R;
import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.AppHelper;
import com.dalsalia.utils.EndlessScrollListener;

import java.util.ArrayList;

import news.core.adapter.NewsAdapter;
import news.core.asynctask.NewsTask;
import news.core.interfaces.NewsCallback;
import news.core.item.UploadedNewsItem;

/**
 * A paged news list: the news of one category, or with a "query" argument the search results.
 */
public class NewsListFragment extends Fragment {
    /**
     * Passed to the NewsAdapter when the view is built; each page that holds items is appended
     * here before notifyDataSetChanged.
     */
    private final ArrayList<UploadedNewsItem> newsList = new ArrayList<>();
    private NewsAdapter adapter;
    private TextView emptyText;
    private AppHelper helper;
    /**
     * The next page to request, starting at 1; it advances only after a page with items, so an
     * unauthorized reply leaves it for the next try.
     */
    private int page = 1;
    /**
     * endReached is never cleared here, so once set, scrolling loads nothing more; loading is true
     * from the task's onStart until its onResult.
     */
    private boolean endReached = false, loading = false;

    /**
     * The page of the category at this index of AppConfig.categories.
     */
    public static NewsListFragment newInstance(int position) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        // position must be a valid index into AppConfig.categories; only the category id is kept
        // in the arguments.
        args.putString("cat_id", AppConfig.categories.get(position).getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        helper = new AppHelper(getActivity());
        emptyText = view.findViewById(R.id.tv_news_empty);
        RecyclerView recyclerView = view.findViewById(R.id.rv_news_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(getActivity(), newsList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int pageNumber, int totalItemsCount) {
                // The listener's pageNumber and totalItemsCount are ignored; the fragment's own
                // page counter decides what is asked for.
                if (!endReached && !loading) {
                    loadNews();
                }
            }
        });
        loadNews();
        return view;
    }

    private void loadNews() {
        // Offline, the list is ended at once and no task is started.
        if (!helper.isNetworkAvailable()) {
            endReached = true;
            showEmpty(getString(R.string.err_internet_not_conn));
            return;
        }
        Bundle args = getArguments();
        // A fragment built by newInstance has no "query", so it takes the get_news branch.
        String query = args.getString("query");
        // buildRequest takes its fields by position: the third is sent as "title", the seventh as
        // "cat_id" and the thirteenth as "user_id", as ApiTest checks. So a search sends its query
        // as the title, and both requests send the device id as the user id.
        String request = query == null
                ? helper.buildRequest("get_news", page, "", "", "", "", args.getString("cat_id"), "", "", "", "", "", AppConfig.deviceInfo.getDeviceId(), "", null, null)
                : helper.buildRequest("search_news", page, query, "", "", "", "", "", "", "", "", "", AppConfig.deviceInfo.getDeviceId(), "", null, null);
        new NewsTask(new NewsCallback() {
            @Override
            public void onStart() {
                // Runs in onPreExecute during execute, so the guard is already set when the first
                // scroll event can arrive.
                loading = true;
            }

            @Override
            public void onResult(String status, String msgCode, String message, ArrayList<UploadedNewsItem> items, int totalItems) {
                loading = false;
                // The reply can come after the fragment has left its activity, and getString needs
                // an attached fragment; loading is cleared before returning so the flag never
                // sticks.
                if (!isAdded()) {
                    return;
                }
                // Status "0" means no reply at all, so paging stops and the server error is shown.
                if (!status.equals("1")) {
                    endReached = true;
                    showEmpty(getString(R.string.err_server_no_conn));
                } else if (msgCode.equals("-1")) {
                    // Code "-1" shows the server's message in a dialog and leaves page and
                    // endReached unchanged, so a later scroll asks for the same page again.
                    helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (items.isEmpty()) {
                    // An empty page ends the list, whether it is the first page or a later one.
                    endReached = true;
                    showEmpty(getString(R.string.no_news_found));
                } else {
                    newsList.addAll(items);
                    // For example, after page 1 arrives with 10 items, the next scroll asks for
                    // page 2.
                    page++;
                    adapter.notifyDataSetChanged();
                }
            }
        }, request).execute();
    }

    /**
     * Ends the list; the message shows only when nothing was listed.
     */
    private void showEmpty(String message) {
        adapter.showEndOfList();
        emptyText.setText(message);
        // With 10 items already listed, an empty second page ends the list and keeps the message
        // hidden; a failure on the first page shows it.
        emptyText.setVisibility(newsList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
