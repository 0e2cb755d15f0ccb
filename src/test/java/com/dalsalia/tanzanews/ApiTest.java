/*
 * Checks EditNewsTask against the harness's mock server. One test builds an edit request with a
 * thumbnail and a one-file gallery, then reads back the JSON the server received and the listener
 * calls. The other stops the server and expects the no-reply result.
 */
package com.dalsalia.tanzanews;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.AppHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import newsapp.shared.listeners.EditNewsListener;
import newsapp.shared.tasks.EditNewsTask;

public class ApiTest extends AppHarness {
    private final ArrayList<String> heard = new ArrayList<>();

    /**
     * The harness makes execute run the work inline, and settle idles the main looper, so
     * onPostExecute has run before send returns.
     */
    private void send(String request) throws Exception {
        new EditNewsTask(new EditNewsListener() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onResult(String status, String msgCode, String message) {
                // Each result is recorded as status|msgCode|message, after the "start" entry from
                // onStart.
                heard.add(status + "|" + msgCode + "|" + message);
            }
        }, request).execute();
        settle();
    }

    @Test
    public void sendsTheFieldsAndFilesAndReadsTheReply() throws Exception {
        File thumb = File.createTempFile("thumb", ".png");
        Files.write(thumb.toPath(), new byte[]{1, 2, 3});
        reply("{\"code\":\"-2\",\"message\":\"Saved later\"}");
        // Fields go by position: page 2, title "Title", id "7", cat_id "2,2,3", a date, and
        // user_id "1". The temp file is sent as the image and as the only gallery entry.
        send(new AppHelper(RuntimeEnvironment.getApplication()).buildRequest("edit_uploaded_news", 2, "Title", "7",
                "Text", "image", "2,2,3", "7-1-2026", "", "", "", "", "1", "", thumb, new ArrayList<>(Collections.singletonList(thumb))));

        JSONObject sent = request();
        assertEquals("edit_uploaded_news|2|Title|7|2,2,3|7-1-2026|1", sent.getString("method") + "|" + sent.getInt("page") + "|"
                + sent.getString("title") + "|" + sent.getString("id") + "|" + sent.getString("cat_id") + "|"
                + sent.getString("date") + "|" + sent.getString("user_id"));
        assertEquals(thumb.getName(), sent.getJSONObject("image").getString("name"));
        // The image travels as Base64 data; decoding it gives back the three bytes written above.
        assertEquals(3, Base64.decode(sent.getJSONObject("image").getString("data"), 0).length);
        assertEquals(1, sent.getJSONArray("gallery").length());
        // The reply code "-2" is passed through as given, with status "1" because a reply arrived.
        assertEquals("[start, 1|-2|Saved later]", heard.toString());
    }

    @Test
    public void anUnreachableServerIsNotAnAnswer() throws Exception {
        server.shutdown();
        send(new AppHelper(RuntimeEnvironment.getApplication()).buildRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", "1", "", null, null));
        // With the server stopped no reply arrives, so the listener hears status "0" with empty
        // code and message.
        assertEquals("[start, 0||]", heard.toString());
    }
}
