/*
 * Hosts a NewsListFragment given the search query as its "query" argument. The query is also shown
 * as the toolbar title, with an up button that acts as back.
 */
package com.dalsalia.tanzanews;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import news.core.fragment.NewsListFragment;

/**
 * Lists the news whose title or description contains the "query" extra.
 */
public class ActivitySearch extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        String query = getIntent().getStringExtra("query");
        Toolbar toolbar = findViewById(R.id.toolbar_search);
        toolbar.setTitle(query);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second list.
        if (savedInstanceState == null) {
            NewsListFragment fragment = new NewsListFragment();
            Bundle args = new Bundle();
            args.putString("query", query);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_search, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, and the event still goes on to the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
