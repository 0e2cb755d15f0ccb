/*
 * An EditNewsTask whose onReply replaces AppConfig.currentUser with a new UserItem built from the
 * reply's "user" object, before the listener hears the result. A reply without that object leaves
 * the current user as it was. Missing keys become empty strings, and a missing "reporter" becomes
 * false.
 */
package newsapp.shared.tasks;

import com.dalsalia.utils.AppConfig;

import org.json.JSONObject;

import news.core.item.UserItem;
import newsapp.shared.listeners.EditNewsListener;

/**
 * Asks for the user's profile, and refreshes AppConfig.currentUser from the reply.
 */
public class ProfileTask extends EditNewsTask {

    public ProfileTask(EditNewsListener listener, String request) {
        super(listener, request);
    }

    @Override
    protected void onReply(JSONObject reply) {
        JSONObject user = reply.optJSONObject("user");
        if (user != null) {
            AppConfig.currentUser = new UserItem(user.optString("id"), user.optString("name"), user.optString("email"),
                    user.optString("phone"), user.optString("image"), user.optString("login_type"), user.optBoolean("reporter"));
        }
    }
}
