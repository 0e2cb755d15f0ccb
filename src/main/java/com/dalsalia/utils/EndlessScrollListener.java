/*
 * Compares the adapter's item count between scroll events. After calling onLoadMore it waits until
 * the count grows before it can call again. Example: with 10 items and the last visible at 8, 8 +
 * 2 >= 10 asks for page 2, and nothing more happens until the count passes 10.
 */
package com.dalsalia.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end, once per growth of the list.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 2;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1, previousTotal = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // The first scroll with any items clears the starting loading flag, since previousTotal
        // starts at 0.
        if (loading && total > previousTotal) {
            loading = false;
        }
        previousTotal = total;
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage, total);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
