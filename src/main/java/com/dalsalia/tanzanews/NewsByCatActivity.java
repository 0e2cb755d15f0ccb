/*
 * Lists news items under the title held in AppConfig.categoryTitle, in a single-column list that
 * loads further pages as the user scrolls. loadNews builds a "get_news" request for the current
 * page and runs a NewsTask. Its callback appends the items to newsList, inserts ad slots, advances
 * page and calls refreshList. The first refresh builds a NewsAdapter and may start loading native
 * ads, while refreshes after a scroll-triggered load only notify the adapter. The scroll listener,
 * the retry button and the callback all share page, endReached and loading, and an empty list is
 * replaced by a message with a retry button.
 */
package com.dalsalia.tanzanews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.AppHelper;
import com.dalsalia.utils.EndlessScrollListener;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import news.core.asynctask.NewsTask;
import news.core.adapter.NewsAdapter;
import news.core.interfaces.NewsCallback;
import news.core.item.UploadedNewsItem;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class NewsByCatActivity extends AppCompatActivity {

    /**
     * Holds news items and, when ads are on, null ad slots. The adapter is built over this same
     * list, so later appends show up after notifyDataSetChanged.
     */
    private ArrayList<UploadedNewsItem> newsList;
    /**
     * Next page to request. It starts at 1 and rises only after a page that has items, so a failed
     * or empty answer is asked for again.
     */
    private int page = 1;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    private LinearLayout emptyLayout;
    private CircularProgressBar progressBar;
    private TextView emptyText;
    private AppCompatButton emptyTryButton;
    private String emptyMessage;

    private Toolbar toolbar;
    private AppHelper appUtils;
    private NewsAdapter newsAdapter;
    /**
     * Running total of real items received, without ad slots. It is compared with the server's
     * totalItems to detect the last page.
     */
    private int loadedCount = 0;
    /**
     * Set by an empty page or by a load attempted while offline. While it is true, scrolling shows
     * the end marker instead of loading.
     */
    private Boolean endReached = false;
    /**
     * Stays false until the first scroll-triggered load and is never reset. It decides whether
     * refreshList rebuilds the adapter or only notifies it.
     */
    private Boolean loading = false;
    private NativeAdsManager adsManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_by_cat_push);
        appUtils = new AppHelper(this);
        toolbar = findViewById(R.id.toolbar_cat);
        toolbar.setTitle(AppConfig.categoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newsList = new ArrayList<>();
        progressBar = findViewById(R.id.progressBar_news);

        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.textView_empty_msg);
        emptyTryButton = findViewById(R.id.button_empty_try);

        recyclerView = findViewById(R.id.recyclerView_newsbycat);
        // A single span makes the grid behave as a vertical list.
        gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        EndlessScrollListener scrollListener = new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    // Posting with zero delay runs the load after the current scroll callback has
                    // returned, on the looper the Handler was created on.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = true;
                            loadNews();
                        }
                    }, 0);
                } else {
                    newsAdapter.showEndOfList();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        emptyTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reuses the current page number, so a failed first load is requested again
                // from page 1, and lifts the stop that going offline put on scroll loads.
                endReached = false;
                loadNews();
            }
        });
        // The first load uses page 1 with loading still false, so its result builds the adapter.
        loadNews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tv, menu);
        if (!AppConfig.tvEnabled) {
            // The TV entry is hidden when AppConfig.tvEnabled is off.
            menu.findItem(R.id.menu_tv).setVisible(false);
        }
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves text changes to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Blank or whitespace-only queries open nothing. Returning true marks the submit as
            // handled in both cases.
            if (!query.trim().equals("")) {
                Intent intent = new Intent(NewsByCatActivity.this, ActivitySearch.class);
                intent.putExtra("query", query);
                startActivity(intent);
            }
            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_tv) {
            appUtils.openTv();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When fromPush is "0", back works normally. Any other value is reset to "0", MainActivity
        // is started and this activity finishes, so back leads to the main screen.
        if (AppConfig.fromPush.equals("0")) {
            super.onBackPressed();
        } else {
            AppConfig.fromPush = "0";
            Intent intent = new Intent(NewsByCatActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void loadNews() {
        if (appUtils.isNetworkAvailable()) {
            // Asks for "get_news" at the current page and passes AppConfig.fromPush and the device
            // id. The remaining slots are empty.
            String requestURL = appUtils.buildRequest("get_news", page, "", "", "", "", AppConfig.fromPush, "", "", "", "", "", AppConfig.deviceInfo.getDeviceId(), "", null, null);
            NewsTask newsTask = new NewsTask(new NewsCallback() {
                @Override
                public void onResult(String status, String message, String err, ArrayList<UploadedNewsItem> items, int totalItems) {
                    // Any status other than "1" keeps the list and sets the server or connection
                    // message.
                    if (status.equals("1")) {
                        // A message of "-1" shows the unauthorised-access dialog and leaves the
                        // list and page unchanged.
                        if (message.equals("-1")) {
                            appUtils.showErrorDialog(getString(R.string.error_unauth_access), err);
                        } else {
                            if (items.size() == 0) {
                                // An empty page stops further scroll loads until retry is pressed.
                                endReached = true;
                                try {
                                    // On an empty first page no adapter exists yet, so this call
                                    // throws. The catch lets the callback carry on to refreshList,
                                    // which then builds the adapter.
                                    newsAdapter.showEndOfList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                loadedCount = loadedCount + items.size();
                                for (int i = 0; i < items.size(); i++) {
                                    newsList.add(items.get(i));
                                    if (AppConfig.adsEnabled) {
                                        // a null entry reserves a slot for a native ad
                                        int adIndex = newsList.lastIndexOf(null);
                                        int newItemsSinceAds = newsList.size() - (adIndex + 1);
                                        // With adInterval 5 on an empty list, the 5th item finds
                                        // no null, so lastIndexOf returns -1 and 5-0=5, and a slot
                                        // goes at index 5. After the 10th item the size is 11 with
                                        // the last null at 5, so 11-6=5 and the next slot goes at
                                        // index 11. The second condition drops the slot after the
                                        // final item once loadedCount equals totalItems.
                                        // adInterval must be non-zero, since % by zero throws.
                                        if ((newItemsSinceAds % AppConfig.adInterval == 0) && !((items.size() - 1 == i) && (loadedCount == totalItems))) {
                                            newsList.add(null);
                                        }
                                    }
                                }
                                // The page advances only here, after a page with items.
                                page++;
                            }
                            // Set even after a successful answer, so a list that is still empty
                            // shows the no-news text.
                            emptyMessage = getString(R.string.no_news_found);
                        }
                    } else {
                        emptyMessage = getString(R.string.err_server_no_conn);
                    }
                    refreshList();
                    // Needed for scroll loads, where refreshList skips updateEmptyView and so
                    // never hides the spinner.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // The spinner replaces the screen only while the list is empty. Later pages
                    // load with the list left on screen.
                    if (newsList.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, requestURL);
            newsTask.execute();
        } else {
            // Offline stops scroll loads until retry. The message shows only if nothing has been
            // loaded yet, because updateEmptyView keeps a non-empty list visible.
            endReached = true;
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();

        }
    }

    private void refreshList() {
        // While loading is false, meaning the first load or a retry before any scroll load, a
        // fresh adapter is set and ads are requested. After a scroll load the existing adapter is
        // only notified.
        if (!loading) {
            newsAdapter = new NewsAdapter(this, newsList);
            recyclerView.setAdapter(newsAdapter);
            updateEmptyView();
            loadAds();
        } else {
            newsAdapter.notifyDataSetChanged();
        }
    }

    private void loadAds() {

        // Ads are requested only when the list holds at least 10 entries, ad slots included. Five
        // native ads come from AdMob when adsNetwork is "admob", otherwise from Facebook's
        // NativeAdsManager, and each batch is handed to the adapter when it arrives.
        if (AppConfig.adsEnabled && newsList.size() >= 10) {
            if(AppConfig.adsNetwork.equals("admob")) {
                AdLoader.Builder aLoader = new AdLoader.Builder(this, AppConfig.adUnitId);
                aLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        try {
                            newsAdapter.addAdMobAd(nativeAd);
                        } catch (Exception e) {
                            // Errors the adapter raises while adding the ad are printed and
                            // dropped.
                            e.printStackTrace();
                        }
                    }
                });

                aLoader.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                });
                aLoader.build().loadAds(new AdRequest.Builder().build(), 5);
            } else {
                adsManager = new NativeAdsManager(this, AppConfig.adUnitId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        newsAdapter.addFacebookAds(adsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });
                adsManager.loadAds();
            }

        }
    }

    private void updateEmptyView() {
        progressBar.setVisibility(View.GONE);
        // The size counts ad slots as well as news items.
        if (newsList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyText.setText(emptyMessage);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        if(newsAdapter!= null){
            // newsAdapter is null if no result ever reached refreshList, for example when the
            // first load was attempted offline.
            newsAdapter.release();
        }
        super.onDestroy();
    }
}
