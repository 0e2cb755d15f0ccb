/*
 * Drives ProfileActivity under Robolectric with queued server replies: each test signs a user in
 * or not, queues the JSON the activity's requests should get, opens the screen and then checks the
 * views and the requests it sent, read back in order with request(). The cases are a signed-out
 * user, a reporter opening, deleting and adding uploads, each error code of the profile reply, a
 * non-reporter applying with either login type, and the edit menu item followed by a single rebind
 * on resume. All tests share AppConfig's static fields, which they set directly.
 */
package com.dalsalia.tanzanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.NewsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppHarness {
    /**
     * The profile reply stops right after "reporter":, so callers close it with the flag: PROFILE
     * + "true}}" ends in "reporter":true}} and gives a reporter, while "false}}" gives a
     * non-reporter.
     */
    private static final String PROFILE = "{\"code\":\"1\",\"message\":\"\",\"user\":{\"id\":\"1\",\"name\":\"Asha Juma\","
            + "\"email\":\"asha@example.com\",\"phone\":\"0711\",\"image\":\"\",\"login_type\":\"normal\",\"reporter\":";

    private ProfileActivity open() throws Exception {
        ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        // settle() runs after setup so the requests started during creation have been answered
        // before any assertion reads the screen.
        settle();
        return activity;
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aSignedOutUserIsToldSo() throws Exception {
        ProfileActivity activity = open();
        assertEquals(activity.getString(R.string.not_log), text(activity, R.id.textView_notlog));
        // A signed-out user must not cause any profile request, so the server's count stays at
        // zero.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aReporterSeesTheProfileAndOwnUploadsToEditOrDelete() throws Exception {
        signIn("1", "normal", true);
        // With ads switched on, exactly one ad view is expected inside ll_adView below.
        AppConfig.adsEnabled = true;
        reply(PROFILE + "true}}");
        replyNews(1, 2, 2);
        ProfileActivity activity = open();
        assertEquals("user_profile", request().getString("method"));
        JSONObject uploads = request();
        // The second request asks for page 1 of user 1's uploads; its fields are joined into one
        // string, "users_uploaded_news 1 1", so any wrong field shows in a single failure message.
        assertEquals("users_uploaded_news 1 1", uploads.getString("method") + " " + uploads.getInt("page") + " " + uploads.getString("user_id"));
        // The hello view holds "Hello <name>," with a trailing comma, and the test adds the
        // joining spaces.
        assertEquals("Hello Asha Juma, asha@example.com 0711", text(activity, R.id.tv_details_hello) + " "
                + text(activity, R.id.tv_prof_email) + " " + text(activity, R.id.tv_prof_mobile));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_details_add_news).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.ll_adView)).getChildCount());
        RecyclerView list = activity.findViewById(R.id.rv_profile);
        assertEquals("nn", NewsListTest.rows(activity, R.id.rv_profile));

        list.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals(UploadedNewsEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening a row stores that upload in AppConfig.selectedUploadedNews, which is where the
        // editor reads its item from.
        assertEquals("1", AppConfig.selectedUploadedNews.getId());

        // drain() comes before the delete reply is queued, so the request() below reads the delete
        // call and nothing older.
        drain();
        reply("{\"code\":\"1\",\"message\":\"News deleted\"}");
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.btn_news_delete).performClick();
        settle();
        JSONObject delete = request();
        assertEquals("delete_uploaded_news 2 1", delete.getString("method") + " " + delete.getString("id") + " " + delete.getString("user_id"));
        assertEquals("n", NewsListTest.rows(activity, R.id.rv_profile));
        // The deletion also leaves upload 1 at the head of the shared NewsStore, not only in the
        // adapter.
        assertEquals("1", NewsStore.getInstance().getNews().get(0).getId());

        activity.findViewById(R.id.btn_details_add_news).performClick();
        assertEquals(UploadsNewsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theProfileReplyBranches() throws Exception {
        signIn("1", "normal", true);
        reply("{\"code\":\"-2\",\"message\":\"Come back later\"}");
        open();
        // Code -2 shows the server message as a toast.
        assertEquals("Come back later", ShadowToast.getTextOfLatestToast());

        reply("{\"code\":\"-1\",\"message\":\"Blocked\"}");
        open();
        // Code -1 shows the message in an alert dialog instead.
        assertEquals("Blocked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        reply("{\"code\":\"0\",\"message\":\"Signed in elsewhere\"}");
        // Code 0 hides the signed-out text rather than filling it.
        assertEquals(View.GONE, open().findViewById(R.id.textView_notlog).getVisibility());

        setOnline(false);
        ProfileActivity offline = open();
        // With the network off, the not-connected string appears in the same text view.
        assertEquals(offline.getString(R.string.err_internet_not_conn), text(offline, R.id.textView_notlog));

        setOnline(true);
        reply(PROFILE + "true}}");
        // the network drops after the profile reply, before the uploads are asked for
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> { task.run(); setOnline(false); });
        ProfileActivity uploadsOffline = open();
        inline();
        retryOnlineThenScroll(uploadsOffline, R.id.rv_profile);
    }

    @Test
    public void aNonReporterAppliesWithEitherLogin() throws Exception {
        signIn("2", "normal", false);
        reply(PROFILE + "false}}");
        ProfileActivity normal = open();
        // Clears the profile request so that request() below gets the reporter application.
        drain();
        reply("{\"code\":\"1\",\"message\":\"Your request has been sent\"}");
        Button apply = normal.findViewById(R.id.btn_profile_apply_reporter);
        apply.performClick();
        settle();
        assertEquals("reporter_request", request().getString("method"));
        // A code 1 reply swaps the button text to the applied label and disables the button.
        assertEquals(normal.getString(R.string.applied_reporter), apply.getText().toString());
        assertFalse(apply.isEnabled());

        // With a google login the same button opens a dialog asking for email and password instead
        // of sending at once.
        AppConfig.currentUser = new news.core.item.UserItem("2", "Baraka", "", "", "", "google", false);
        ProfileActivity google = open();
        drain();
        apply = google.findViewById(R.id.btn_profile_apply_reporter);
        apply.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.et_admin_email);
        assertTrue(email.isEnabled());
        dialog.findViewById(R.id.btn_admin_submit).performClick();
        // The email is checked first and the password second, each with its own toast, and no
        // request goes out until both are filled.
        assertEquals(google.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        email.setText("baraka@example.com");
        dialog.findViewById(R.id.btn_admin_submit).performClick();
        assertEquals(google.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_admin_password)).setText("pw");
        reply("{\"code\":\"2\",\"message\":\"Already applied\"}");
        dialog.findViewById(R.id.btn_admin_submit).performClick();
        settle();
        JSONObject sent = request();
        assertEquals("baraka@example.com pw", sent.getString("email") + " " + sent.getString("password"));
        // Code 2 still writes the server message onto the button and closes the dialog.
        assertEquals("Already applied", apply.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theEditItemOpensTheEditorAndASaveRebindsOnce() throws Exception {
        signIn("1", "normal", true);
        reply(PROFILE + "true}}");
        // buildActivity keeps the controller so that this same activity can be paused and resumed
        // later.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        settle();
        ProfileActivity activity = controller.get();
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar_pro)).getMenu().findItem(R.id.item_profile_edit));
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppConfig.currentUser.setName("Asha Mpya");
        AppConfig.profileChanged = true;
        // Resuming with profileChanged set rebinds the header from AppConfig.currentUser and
        // clears the flag, so a later resume does not rebind again.
        controller.pause().resume();
        assertEquals("Hello Asha Mpya,", text(activity, R.id.tv_details_hello));
        assertFalse(AppConfig.profileChanged);
    }
}
