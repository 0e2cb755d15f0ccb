/*
 * Callbacks for a category request: onStart before it runs, then onResult with its outcome and the
 * parsed categories.
 */
package app.core.listeners;

import java.util.ArrayList;

import news.core.item.CategoryItem;

public interface CategoryResultListener {
    void onStart();

    void onResult(String status, String msgCode, String message, ArrayList<CategoryItem> categories);
}
