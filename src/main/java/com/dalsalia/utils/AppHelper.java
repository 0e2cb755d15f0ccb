/*
 * Helpers shared by the screens: network check, building and posting JSON requests to
 * AppConfig.serverUrl, dialogs and toasts, file path lookup, drawables and ad banners.
 * buildRequest makes the string that post sends. Picked files are read and base64 encoded while
 * the request is built, so their cost falls on the calling thread. post is static and blocks, so
 * it belongs on a background thread, as CategoryLoadTask uses it. Instance methods use the Context
 * given at construction.
 */
package com.dalsalia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalsalia.tanzanews.ProfileActivity;
import com.dalsalia.tanzanews.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AppHelper {
    private final Context context;

    public AppHelper(Context context) {
        this.context = context;
    }

    /**
     * Draws the status bar in the primary colour.
     */
    public void configureWindow(Window window) {
        // The flag lets the window draw the status bar background at all, so the colour set next
        // takes effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimary));
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // There is no info when no network is active; isConnected tells whether the active one can
        // carry data now.
        return info != null && info.isConnected();
    }

    /**
     * The whole request as JSON; picked files travel inside it, base64 encoded.
     */
    public String buildRequest(String method, int page, String title, String id, String description, String type,
                               String categoryIds, String date, String email, String password, String name,
                               String phone, String userId, String videoUrl, File image, ArrayList<File> galleryFiles) {
        try {
            // Each text field is put whether empty or not; "page" is the only numeric field.
            JSONObject request = new JSONObject().put("method", method).put("page", page).put("title", title)
                    .put("id", id).put("description", description).put("type", type).put("cat_id", categoryIds)
                    .put("date", date).put("email", email).put("password", password).put("name", name)
                    .put("phone", phone).put("user_id", userId).put("video_url", videoUrl);
            // The "image" and "gallery" keys appear only when files are given. A null gallery
            // omits the key, while an empty list sends an empty array.
            if (image != null) {
                request.put("image", encodeFile(image));
            }
            if (galleryFiles != null) {
                JSONArray gallery = new JSONArray();
                for (File file : galleryFiles) {
                    gallery.put(encodeFile(file));
                }
                request.put("gallery", gallery);
            }
            return request.toString();
        } catch (JSONException | IOException e) {
            // A read failure or JSON error reaches the caller as an unchecked exception, so a
            // picked file that can no longer be read fails here, before anything is sent.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the file's name and its whole content as base64 without line breaks; a 3-byte file
     * gives 4 characters of data.
     */
    private static JSONObject encodeFile(File file) throws IOException, JSONException {
        try (InputStream in = new FileInputStream(file)) {
            return new JSONObject().put("name", file.getName()).put("data", Base64.encodeToString(readAll(in), Base64.NO_WRAP));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which stops the loop; the buffer size only
        // sets the chunk size.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * POSTs a request to the API server; the reply, or null when the server could not be reached
     * or read.
     */
    public static JSONObject post(String request) {
        try {
            // The URL is read on every call, so a changed AppConfig.serverUrl applies to the next
            // request.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.serverUrl).openConnection();
            // Enabling output makes the connection send the body, as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes("UTF-8"));
            }
            // Reading the response sends the request. An HTTP error status throws IOException
            // here, which also yields null.
            try (InputStream in = connection.getInputStream()) {
                // The body is decoded as UTF-8 and must be a JSON object. Any other text is a
                // JSONException and yields null.
                return new JSONObject(new String(readAll(in), "UTF-8"));
            }
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void openTv() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.tvUrl)));
    }

    /**
     * A file Uri's path, or the path that the content resolver gives.
     */
    public String getFilePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        // Asks only for the DATA column. With a null cursor or no rows, the empty string is
        // returned.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public Drawable createButtonBackground(int colour) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(colour);
        // 24 density-independent pixels converted to pixels: at density 2.0 the radius is 48.
        background.setCornerRadius(24 * context.getResources().getDisplayMetrics().density);
        return background;
    }

    /**
     * Puts a banner into the layout when ads are enabled.
     */
    public void loadAd(LinearLayout layout) {
        // With ads off nothing is added, so the layout stays as inflated.
        if (AppConfig.adsEnabled) {
            AdView adView = new AdView(context);
            adView.setAdUnitId(AppConfig.adUnitId);
            layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * There is no sign-in screen here: the profile screen tells a signed-out user so.
     */
    public void redirectToLogin() {
        context.startActivity(new Intent(context, ProfileActivity.class));
    }
}
