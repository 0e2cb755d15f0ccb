package com.dalsalia.tanzanews;

import android.os.Bundle;

import com.dalsalia.utils.AppConfig;

import news.core.item.UploadedNewsItem;

/**
 * The upload form: the edit screen on a new, empty item, which the server adds as the user's.
 */
public class UploadsNewsActivity extends UploadedNewsEditActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppConfig.selectedUploadedNews = new UploadedNewsItem();
        super.onCreate(savedInstanceState);
    }
}
