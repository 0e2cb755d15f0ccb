/*
 * Tests the upload editor and the new-upload form, which share view ids and the edit_uploaded_news
 * method. open signs in a reporter, answers the category request and drains it. toggleCategories
 * ticks rows in the category dialog, and submit clicks submit and returns the latest toast. The
 * cases are prefilling and saving an existing upload, the order in which an empty form is checked,
 * the error replies and a user who may not upload, and a refused or offline category load.
 */
package com.dalsalia.tanzanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.utils.AppConfig;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Objects;

import news.core.item.UploadedNewsItem;

public class UploadedNewsEditTest extends AppHarness {
    /**
     * Ids 1 to 4 match dialog positions 0 to 3 in this order.
     */
    private static final String CATEGORIES = "{\"code\":\"1\",\"categories\":[{\"id\":\"1\",\"name\":\"Politics\"},"
            + "{\"id\":\"2\",\"name\":\"Sports\"},{\"id\":\"3\",\"name\":\"Business\"},{\"id\":\"4\",\"name\":\"Entertainment\"}]}";

    private <T extends Activity> T open(Class<T> type) throws Exception {
        signIn("1", "normal", true);
        reply(CATEGORIES);
        T activity = Robolectric.setupActivity(type);
        settle();
        // drain() drops the category request so that the next request() is the submit.
        drain();
        return activity;
    }

    private static void toggleCategories(Activity activity, int... positions) {
        activity.findViewById(R.id.spinner_upload_wallcat).performClick();
        // Idling the main looper lets the dialog opened by the click show before its list is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int position : positions) {
            // Each click toggles one row, so clicking a position that is already ticked unticks
            // it.
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, position, position);
        }
    }

    private static String submit(Activity activity) throws Exception {
        activity.findViewById(R.id.button_upload_wall_submit).performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void anUploadOpensWithItsCategoriesAndSavesEveryChange() throws Exception {
        AppConfig.selectedUploadedNews = new UploadedNewsItem(new JSONObject("{\"id\":\"19\",\"title\":\"Old\",\"date\":\"3-1-2026\","
                + "\"type\":\"image\",\"cat_id\":\"2,2,3\",\"gallery\":[\"http://localhost/g.png\"]}"));
        UploadedNewsEditActivity activity = open(UploadedNewsEditActivity.class);
        Spinner categories = activity.findViewById(R.id.spinner_upload_wallcat);
        // cat_id "2,2,3" names Sports twice, yet the spinner shows each name once.
        assertEquals("Sports, Business", categories.getSelectedItem());
        assertEquals("Old 3-1-2026", ((TextView) activity.findViewById(R.id.et_upload_video_title)).getText() + " "
                + ((TextView) activity.findViewById(R.id.tv_upload_video_date)).getText());

        fill(activity, R.id.et_upload_video_title, "New");
        activity.findViewById(R.id.tv_upload_video_date).performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Months are zero-based, so month 0 and day 7 give the date "7-1-2026".
        activity.onDateSet(Objects.requireNonNull(picker), 2026, 0, 7);
        // Business at position 2 was ticked and is now unticked, and Entertainment at position 3
        // is ticked, which leaves ids 2 and 4.
        toggleCategories(activity, 2, 3);
        File thumb = ProfileEditTest.pickImage(activity, R.id.iv_upload_wall_submit);
        activity.findViewById(R.id.btn_upload_add_gallery).performClick();
        // The two picked images come back as ClipData items that point to the same file.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(thumb));
        clip.addItem(new ClipData.Item(Uri.fromFile(thumb)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
        // The remote gallery image plus the two picks make three rows.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_upload_gallery)).getAdapter().getItemCount());
        reply("{\"code\":\"1\",\"message\":\"News updated\"}");
        submit(activity);

        JSONObject sent = request();
        // cat_id is the first selected id followed by the whole selection, so Sports and
        // Entertainment give "2,2,4"; the gallery field holds 2 entries while the adapter shows 3.
        assertEquals("edit_uploaded_news 19 New 2,2,4 7-1-2026 image 1 " + thumb.getName() + " 2", sent.getString("method") + " "
                + sent.getString("id") + " " + sent.getString("title") + " " + sent.getString("cat_id") + " " + sent.getString("date")
                + " " + sent.getString("type") + " " + sent.getString("user_id") + " " + sent.getJSONObject("image").getString("name")
                + " " + sent.getJSONArray("gallery").length());
        // A saved edit sets AppConfig.newsUpdated and finishes the editor.
        assertTrue(AppConfig.newsUpdated);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theUploadFormChecksItsFieldsInOrderThenAddsANewItem() throws Exception {
        UploadsNewsActivity activity = open(UploadsNewsActivity.class);
        // The checks run in this order: title, categories, date, then video URL, with one toast
        // each.
        assertEquals(activity.getString(R.string.enter_news_title), submit(activity));
        fill(activity, R.id.et_upload_video_title, "Fresh");
        assertEquals(activity.getString(R.string.select_1_cat), submit(activity));
        toggleCategories(activity, 0);
        assertEquals(activity.getString(R.string.enter_date), submit(activity));
        // Passing null for the picker still sets the date.
        activity.onDateSet(null, 2026, 11, 18);
        ((Spinner) activity.findViewById(R.id.spinner_upload_video_type)).setSelection(1);
        settle();
        assertEquals(activity.getString(R.string.enter_url), submit(activity));
        // The count still holds only the category request, so failed checks send nothing.
        assertEquals(1, server.getRequestCount());
        fill(activity, R.id.et_upload_video_url, "http://localhost/v.mp4");
        submit(activity);

        JSONObject sent = request();
        // A new upload uses the same method with an empty id, which is why the expected string has
        // a double space. Month 11 and day 18 give "18-12-2026", and a single category gives
        // "1,1".
        assertEquals("edit_uploaded_news  Fresh 1,1 18-12-2026 video http://localhost/v.mp4", sent.getString("method") + " "
                + sent.getString("id") + " " + sent.getString("title") + " " + sent.getString("cat_id") + " "
                + sent.getString("date") + " " + sent.getString("type") + " " + sent.getString("video_url"));
    }

    @Test
    public void theReplyBranchesAndAUserWhoMayNotUpload() throws Exception {
        UploadsNewsActivity activity = open(UploadsNewsActivity.class);
        fill(activity, R.id.et_upload_video_title, "Fresh");
        toggleCategories(activity, 1);
        activity.onDateSet(null, 2026, 0, 1);
        reply("{\"code\":\"0\",\"message\":\"News not found\"}");
        // Code 0 shows the server message as a toast.
        assertEquals("News not found", submit(activity));
        server.shutdown();
        // With the server shut down, the generic server_error toast is shown.
        assertEquals(activity.getString(R.string.server_error), submit(activity));
        signIn("2", "google", false);
        submit(activity);
        // A signed-in user who is not a reporter is sent to the profile screen instead of
        // uploading.
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFormStaysEmptyOnARefusalOrOffline() throws Exception {
        AppConfig.selectedUploadedNews = new UploadedNewsItem();
        reply("{\"code\":\"-1\",\"message\":\"Blocked\"}");
        Robolectric.setupActivity(UploadedNewsEditActivity.class);
        settle();
        // A -1 reply to the category request shows its message in an alert.
        assertEquals("Blocked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        setOnline(false);
        UploadedNewsEditActivity offline = Robolectric.setupActivity(UploadedNewsEditActivity.class);
        // Offline, the editor reports this in a toast rather than in the alert.
        assertEquals(offline.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
    }
}
