package news.core.interfaces;

import java.util.ArrayList;

import news.core.item.UploadedNewsItem;

public interface NewsCallback {
    void onStart();

    /**
     * status is "1" when the server answered; items are one page, totalItems the count of all.
     */
    void onResult(String status, String msgCode, String message, ArrayList<UploadedNewsItem> items, int totalItems);
}
