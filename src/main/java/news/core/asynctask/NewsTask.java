/*
 * Runs one news list request off the main thread and hands the parsed page to a NewsCallback.
 * onStart is called before the post, and onResult is called on the main thread once it ends:
 * status "0" with empty strings, no items and a total of 0 when no reply came back, otherwise
 * status "1" with the reply's code, message, items and "total".
 */
package news.core.asynctask;

import android.os.AsyncTask;

import com.dalsalia.utils.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import news.core.interfaces.NewsCallback;
import news.core.item.UploadedNewsItem;

/**
 * Sends a news list request and answers one page of items with the total count.
 */
public class NewsTask extends AsyncTask<Void, Void, JSONObject> {
    private final NewsCallback callback;
    private final String request;

    public NewsTask(NewsCallback callback, String request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return AppHelper.post(request);
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        ArrayList<UploadedNewsItem> items = new ArrayList<>();
        if (reply == null) {
            callback.onResult("0", "", "", items, 0);
            return;
        }
        // A reply without a "news" array still reports status "1", with an empty page and whatever
        // total it carries.
        JSONArray news = reply.optJSONArray("news");
        for (int i = 0; news != null && i < news.length(); i++) {
            items.add(new UploadedNewsItem(news.optJSONObject(i)));
        }
        callback.onResult("1", reply.optString("code"), reply.optString("message"), items, reply.optInt("total"));
    }
}
