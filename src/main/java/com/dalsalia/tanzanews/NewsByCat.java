/*
 * Shows news grouped by category: a horizontal strip of the categories copied from
 * AppConfig.categories sits above a ViewPager that holds one NewsListFragment per category. The
 * starting index comes from the "pos" intent extra and is applied to both the strip and the pager.
 * Listeners keep the two in step: tapping a strip item moves the pager, and each selected page
 * marks and scrolls to the matching strip item and stores its index in position.
 */
package com.dalsalia.tanzanews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.AppHelper;
import com.dalsalia.utils.RecyclerItemClickListener;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import news.core.adapter.CategoryAdapter;
import news.core.fragment.NewsListFragment;
import news.core.item.CategoryItem;

import java.util.ArrayList;

public class NewsByCat extends AppCompatActivity {

    RecyclerView recyclerView;
    Toolbar toolbar;
    /**
     * Index of the shown category. It is 0 when the intent has no "pos" extra, and each page
     * selection updates it.
     */
    int position = 0;
    /**
     * The strip adapter and the pager count both read this list, so a strip index and a page index
     * name the same category.
     */
    ArrayList<CategoryItem> newsList;
    CategoryAdapter categoryAdapter;
    AppHelper appUtils;
    private ViewPager viewPager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_by_cat);
        appUtils = new AppHelper(this);
        appUtils.configureWindow(getWindow());

        Intent intent = getIntent();
        position = intent.getIntExtra("pos", 0);

        toolbar = findViewById(R.id.toolbar_cat);
        toolbar.setTitle(getString(R.string.categories));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newsList = new ArrayList<>();
        newsList.clear();
        newsList.addAll(AppConfig.categories);

        recyclerView = findViewById(R.id.rv_cat_newsby);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryAdapter = new CategoryAdapter(this, newsList);
        recyclerView.setAdapter(categoryAdapter);
        // Marks the starting category in the strip here, because the page listener that normally
        // does this is added only after the first setCurrentItem.
        categoryAdapter.setSelectedPosition(position);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // viewPager is assigned further down in onCreate, but it is read only when a tap
                // arrives. The parameter shadows the position field; the field changes through
                // onPageSelected.
                viewPager.setCurrentItem(position);
            }
        }));

        viewPager = findViewById(R.id.viewpager);
        NewsPagerAdapter pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        // Keeps every other page alive beside the current one. With 6 categories the limit is 5,
        // so swiping back to an earlier category does not rebuild its fragment.
        viewPager.setOffscreenPageLimit(newsList.size() - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        // Brings the starting category into view in the strip.
        recyclerView.smoothScrollToPosition(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The qualified name is needed because the parameter hides the field.
                NewsByCat.this.position = position;
                categoryAdapter.setSelectedPosition(position);
                recyclerView.smoothScrollToPosition(position);
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    class NewsPagerAdapter extends FragmentStatePagerAdapter {

        NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from its category index alone.
            return NewsListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // One page per category, the same count as the strip.
            return newsList.size();
        }

    }

}
