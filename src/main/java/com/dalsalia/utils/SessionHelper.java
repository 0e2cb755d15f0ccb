/*
 * Reads and writes the signed-in user in the private "session" preferences. A missing entry reads
 * as an empty string, login type "normal", or false.
 */
package com.dalsalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import news.core.item.UserItem;

/**
 * The stored session: who is signed in, and whether the password was changed.
 */
public class SessionHelper {
    private final SharedPreferences prefs;

    public SessionHelper(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public UserItem getUser() {
        // With nothing stored the id is empty, which AppConfig treats as signed out.
        return new UserItem(prefs.getString("id", ""), prefs.getString("name", ""), prefs.getString("email", ""),
                prefs.getString("phone", ""), prefs.getString("image", ""), prefs.getString("login_type", "normal"),
                prefs.getBoolean("reporter", false));
    }

    public void saveUser(UserItem user) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following getUser sees the new values.
        prefs.edit().putString("id", user.getId()).putString("name", user.getName()).putString("email", user.getEmail())
                .putString("phone", user.getPhone()).putString("image", user.getImage())
                .putString("login_type", user.getLoginType()).putBoolean("reporter", user.isLoggedIn()).apply();
    }

    public void setPasswordChanged(boolean changed) {
        prefs.edit().putBoolean("password_changed", changed).apply();
    }
}
