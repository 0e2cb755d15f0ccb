/*
 * Posts one prepared request off the main thread and reports the outcome to an EditNewsListener.
 * onStart comes before the post, then onResult: "0" with empty code and message when no reply
 * came, or "1" with the reply's code and message.
 */
package newsapp.shared.tasks;

import android.os.AsyncTask;

import com.dalsalia.utils.AppHelper;

import org.json.JSONObject;

import newsapp.shared.listeners.EditNewsListener;

/**
 * Sends one request and answers status, msgCode and message.
 */
public class EditNewsTask extends AsyncTask<Void, Void, JSONObject> {
    private final EditNewsListener listener;
    private final String request;

    public EditNewsTask(EditNewsListener listener, String request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return AppHelper.post(request);
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        if (reply == null) {
            listener.onResult("0", "", "");
        } else {
            // The subclass hook runs before onResult, so the listener already sees any state the
            // hook updated.
            onReply(reply);
            listener.onResult("1", reply.optString("code"), reply.optString("message"));
        }
    }

    /**
     * Runs on a reply before the listener hears of it.
     */
    protected void onReply(JSONObject reply) {
    }
}
