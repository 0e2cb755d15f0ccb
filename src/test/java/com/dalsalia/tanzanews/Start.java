/*
 * Opens the main screen once against whatever server AppConfig.serverUrl names and only prints
 * what it shows; there are no assertions, so it fails only if something throws.
 */
package com.dalsalia.tanzanews;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens MainActivity under Robolectric against the API server (AppConfig.serverUrl, or
 * -Dserver=URL) and prints what the main screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppConfig.serverUrl = System.getProperty("server", AppConfig.serverUrl);
        // Picasso's provider is created by hand here because Picasso takes its context from it and
        // Robolectric does not start it for the activity.
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppHarness.inline();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AppHarness.settle();
        System.out.println("== " + activity.getTitle());
        View empty = activity.findViewById(R.id.ll_empty);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) activity.findViewById(R.id.textView_empty_msg)).getText());
        }
        RecyclerView list = activity.findViewById(R.id.recyclerView_newsbycat);
        // Only the rows currently attached to the list are printed, each read as a TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i)).getText());
        }
    }
}
