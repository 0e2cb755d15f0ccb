/*
 * Tests ProfileEditActivity against the mock server. The cases are: a full save with a new picture
 * and password; the password fields hidden and the email locked for a social login; form checks
 * that stop at the first bad field; and how a refusal, an unreachable server and being offline are
 * reported. Each test sets AppConfig.currentUser before opening the screen, and the form is filled
 * from that user.
 */
package com.dalsalia.tanzanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.dalsalia.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import news.core.item.UserItem;

public class ProfileEditTest extends AppHarness {

    private ProfileEditActivity open() {
        return Robolectric.setupActivity(ProfileEditActivity.class);
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Clicks update and idles the looper so any task it started has delivered its result.
     */
    private static void submit(Activity activity) throws Exception {
        activity.findViewById(R.id.button_prof_update).performClick();
        settle();
    }

    /**
     * Grants storage, taps the view, and picks a new PNG file from the chooser it opened.
     */
    static File pickImage(Activity activity, int viewId) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = File.createTempFile("picked", ".png");
        // Each call picks a new temp file holding a copy of a real PNG from the app's resources.
        Files.copy(new File("src/main/res/drawable/placeholder_prof.png").toPath(), picked.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        activity.findViewById(viewId).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser's result comes back as RESULT_OK with the file's Uri, as a user's pick
        // would.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return picked;
    }

    @Test
    public void savesTheChangedNamePasswordAndPicture() throws Exception {
        signIn("1", "normal", true);
        // password_changed starts true so the test can see the save set it to false.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("password_changed", true).commit();
        ProfileEditActivity activity = open();
        assertEquals("Asha asha@example.com 0700", field(activity, R.id.et_profedit_name).getText() + " "
                + field(activity, R.id.et_profedit_email).getText() + " " + field(activity, R.id.et_profedit_phone).getText());
        assertTrue(activity.findViewById(R.id.button_prof_update).getBackground() instanceof GradientDrawable);
        File picked = pickImage(activity, R.id.iv_pro_edit);
        field(activity, R.id.et_profedit_name).setText("Asha Mpya");
        field(activity, R.id.et_profedit_password).setText("newpass");
        field(activity, R.id.et_profedit_cpassword).setText("newpass");
        reply("{\"code\":\"1\",\"message\":\"Profile updated\"}");
        submit(activity);

        JSONObject sent = request();
        // The request holds the edited name, the unchanged email and phone, the new password, user
        // id "1" and the picked file's name as the image.
        assertEquals("edit_profile Asha Mpya asha@example.com 0700 newpass 1 " + picked.getName(), sent.getString("method") + " "
                + sent.getString("name") + " " + sent.getString("email") + " " + sent.getString("phone") + " "
                + sent.getString("password") + " " + sent.getString("user_id") + " " + sent.getJSONObject("image").getString("name"));
        // A successful reply renames the current user, flags the profile as changed, toasts the
        // server message and clears password_changed.
        assertEquals("Asha Mpya", AppConfig.currentUser.getName());
        assertTrue(AppConfig.profileChanged);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).getBoolean("password_changed", true));
    }

    @Test
    public void aSocialLoginHasNoPasswordAndALockedEmail() {
        // A "google" login hides both password rows and disables the email field.
        AppConfig.currentUser = new UserItem("2", "Baraka", "b@example.com", "", "", "google", false);
        ProfileEditActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_pass).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_cpass).getVisibility());
        assertFalse(field(activity, R.id.et_profedit_email).isEnabled());
    }

    @Test
    public void theChecksStopABadFormAtTheFirstFailingField() throws Exception {
        signIn("1", "normal", true);
        ProfileEditActivity activity = open();
        int[] fields = {R.id.et_profedit_name, R.id.et_profedit_email, R.id.et_profedit_password, R.id.et_profedit_cpassword};
        int[] messages = {R.string.cannot_empty, R.string.email_empty, R.string.pass_end_space, R.string.pass_nomatch};
        // Case c fills all four fields from inputs[c] so that only field c fails: an empty name, a
        // blank email, a password ending in a space, or a confirmation that does not match.
        String[][] inputs = {{"", "a@b.c", "", ""}, {"Asha", " ", "", ""}, {"Asha", "a@b.c", "pass ", "pass "}, {"Asha", "a@b.c", "pass", "other"}};
        for (int c = 0; c < fields.length; c++) {
            for (int f = 0; f < fields.length; f++) {
                field(activity, fields[f]).setText(inputs[c][f]);
            }
            submit(activity);
            EditText failing = field(activity, fields[c]);
            // The failing field shows the matching error text and takes focus.
            assertEquals(activity.getString(messages[c]), String.valueOf(failing.getError()));
            assertTrue(failing.hasFocus());
        }
        // No case got past the checks to the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aRefusalShowsOnTheEmailAndFailuresAreToasted() throws Exception {
        signIn("1", "normal", true);
        ProfileEditActivity activity = open();
        // Code "0" puts the server's message on the email field and leaves profileChanged false.
        reply("{\"code\":\"0\",\"message\":\"Email already in use\"}");
        submit(activity);
        assertEquals("Email already in use", String.valueOf(field(activity, R.id.et_profedit_email).getError()));
        assertFalse(AppConfig.profileChanged);

        // With the server stopped, the server error is toasted; offline, the no-internet error is
        // toasted instead.
        server.shutdown();
        submit(activity);
        assertEquals(activity.getString(R.string.err_server_no_conn), ShadowToast.getTextOfLatestToast());
        setOnline(false);
        submit(activity);
        assertEquals(activity.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
    }
}
