/*
 * Loads the categories from the server on launch and on each retry tap, refilling the shared
 * AppConfig.categories before showing them. A tap on a row starts NewsByCat with the row position
 * as the "pos" extra. A progress spinner covers the request, and failures show an empty panel with
 * a message and a retry button. The menu opens the profile screen.
 */
package com.dalsalia.tanzanews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.AppHelper;
import com.dalsalia.utils.RecyclerItemClickListener;

import java.util.ArrayList;

import app.core.listeners.CategoryResultListener;
import app.core.tasks.CategoryLoadTask;
import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import news.core.adapter.CategoryAdapter;
import news.core.item.CategoryItem;

/**
 * The launcher: lists the categories; a tap opens the category browser on that one.
 */
public class MainActivity extends AppCompatActivity {
    private AppHelper appUtils;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_by_cat_push);
        // One helper per activity, used both for the network check and for building the request.
        appUtils = new AppHelper(this);
        Toolbar toolbar = findViewById(R.id.toolbar_cat);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.progressBar_news);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.textView_empty_msg);
        recyclerView = findViewById(R.id.recyclerView_newsbycat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Taps are reported by adapter position. Rows exist only after a successful load has set
        // the adapter.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            Intent intent = new Intent(MainActivity.this, NewsByCat.class);
            intent.putExtra("pos", position);
            startActivity(intent);
        }));
        // Retry repeats the whole load, including the network check.
        findViewById(R.id.button_empty_try).setOnClickListener(v -> loadCategories());
        loadCategories();
    }

    private void loadCategories() {
        // Without a network no task starts, and the panel shows the connection message at once.
        if (!appUtils.isNetworkAvailable()) {
            showEmpty(getString(R.string.err_internet_not_conn));
            return;
        }
        // Asks for method "get_category" with page 0. Every other field is empty and no files are
        // given, so buildRequest encodes nothing.
        new CategoryLoadTask(new CategoryResultListener() {
            @Override
            public void onStart() {
                // Hides any earlier error panel while the new request is in flight.
                emptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String status, String msgCode, String message, ArrayList<CategoryItem> categories) {
                progressBar.setVisibility(View.GONE);
                // status is "1" only when a reply arrived. A server msgCode of "1" means success;
                // any other code shows the server's own message.
                if (!status.equals("1")) {
                    showEmpty(getString(R.string.err_server_no_conn));
                } else if (msgCode.equals("1")) {
                    // The shared list is refilled in place rather than replaced, so anything else
                    // holding the same ArrayList sees the new categories.
                    AppConfig.categories.clear();
                    AppConfig.categories.addAll(categories);
                    // A new adapter on each success rebinds the rows to the refilled list.
                    recyclerView.setAdapter(new CategoryAdapter(MainActivity.this, AppConfig.categories));
                } else {
                    showEmpty(message);
                }
            }
        }, appUtils.buildRequest("get_category", 0, "", "", "", "", "", "", "", "", "", "", "", "", null, null)).execute();
    }

    private void showEmpty(String message) {
        // Hides the spinner too, because this path runs both before any task starts and after a
        // failed one.
        progressBar.setVisibility(View.GONE);
        emptyText.setText(message);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_main_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
