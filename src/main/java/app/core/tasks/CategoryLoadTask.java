/*
 * Posts a request string built by the caller, off the main thread. It then turns the JSON reply
 * into CategoryItem objects for a CategoryResultListener.
 */
package app.core.tasks;

import android.os.AsyncTask;

import com.dalsalia.utils.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.core.listeners.CategoryResultListener;
import news.core.item.CategoryItem;

/**
 * Asks for every category.
 */
public class CategoryLoadTask extends AsyncTask<Void, Void, JSONObject> {
    private final CategoryResultListener listener;
    private final String request;

    public CategoryLoadTask(CategoryResultListener listener, String request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the background work, so the listener may touch views
        // here.
        listener.onStart();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        // post returns null when the server cannot be reached or its reply is not a JSON object.
        return AppHelper.post(request);
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        ArrayList<CategoryItem> categories = new ArrayList<>();
        // Status "0" marks a transport failure; the category list passed is empty, never null.
        if (reply == null) {
            listener.onResult("0", "", "", categories);
            return;
        }
        JSONArray array = reply.optJSONArray("categories");
        // A reply without a "categories" array still reports status "1" with an empty list. The
        // code and message fall back to empty strings when missing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject category = array.optJSONObject(i);
            categories.add(new CategoryItem(category.optString("id"), category.optString("name")));
        }
        listener.onResult("1", reply.optString("code"), reply.optString("message"), categories);
    }
}
