/*
 * Keeps the app's on/off switches as booleans in the private SharedPreferences file
 * scanner_settings, one key per switch. Each getter supplies its own default for a missing key:
 * sound, history and focus read as on, and copy, url and flash as off. Setters write with apply,
 * so the value reaches disk asynchronously while reads in the same process see it at once.
 */
package com.ralvilix.scanner.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in SharedPreferences. The sound switch and the scanner's bleep are one
 * setting.
 */
public class SessionPreferences {

    private static final String SOUND = "sound";
    private static final String COPY = "copy";
    private static final String HISTORY = "history";
    private static final String FOCUS = "focus";
    private static final String URL = "url";

    private final SharedPreferences preferences;

    public SessionPreferences(Context context) {
        preferences = context.getSharedPreferences("scanner_settings", Context.MODE_PRIVATE);
    }

    /**
     * Reads the sound key itself, so switching sound off silences the bleep too, and both default
     * to on.
     */
    public boolean isBleepEnabled() {
        return isSoundEnabled();
    }

    public boolean isFlashEnabled() {
        return preferences.getBoolean("flash", false);
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean(SOUND, true);
    }

    public void setSoundEnabled(boolean enabled) {
        preferences.edit().putBoolean(SOUND, enabled).apply();
    }

    public boolean isCopyEnabled() {
        return preferences.getBoolean(COPY, false);
    }

    public void setCopyEnabled(boolean enabled) {
        preferences.edit().putBoolean(COPY, enabled).apply();
    }

    public boolean isHistoryEnabled() {
        return preferences.getBoolean(HISTORY, true);
    }

    public void setHistoryEnabled(boolean enabled) {
        preferences.edit().putBoolean(HISTORY, enabled).apply();
    }

    public boolean isFocusEnabled() {
        return preferences.getBoolean(FOCUS, true);
    }

    public void setFocusEnabled(boolean enabled) {
        preferences.edit().putBoolean(FOCUS, enabled).apply();
    }

    public boolean isUrlEnabled() {
        return preferences.getBoolean(URL, false);
    }

    public void setUrlEnabled(boolean enabled) {
        preferences.edit().putBoolean(URL, enabled).apply();
    }
}
