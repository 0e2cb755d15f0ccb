/*
 * Holds one process-wide list of uploaded news, reached through getInstance. Callers get the live
 * list and change it in place.
 */
package com.dalsalia.utils;

import java.util.ArrayList;

import news.core.item.UploadedNewsItem;

/**
 * The signed-in user's uploads, without ad slots.
 */
public class NewsStore {
    private static final NewsStore instance = new NewsStore();
    private final ArrayList<UploadedNewsItem> news = new ArrayList<>();

    public static NewsStore getInstance() {
        return instance;
    }

    public ArrayList<UploadedNewsItem> getNews() {
        return news;
    }
}
