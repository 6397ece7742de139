/*
 * Wraps the private "login" SharedPreferences file: getters read single keys with fixed defaults
 * and setters write single keys. Setters use commit, which writes before returning; its result is
 * ignored.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    public static PrefsManager instance;
    public SharedPreferences preferences;

    public Context context;

    public PrefsManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /**
     * Lazily created and not synchronized. The instance keeps the application Context of the first
     * caller for the life of the process.
     */
    public static PrefsManager getInstance(Context context) {
        if(instance == null) {
            instance = new PrefsManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns 0 when no mode was ever stored.
     */
    public int getAppMode() {
        return preferences.getInt("MEM2", 0);
    }

    public String getCameraName() {
        // Absent string keys return a single space, not null or an empty string, so callers
        // testing for "not set" must compare against " ".
        return preferences.getString("MEM3", " ");
    }

    public boolean isLoggedIn() {
        // False until MEM1 is stored, so a fresh install reads as logged out.
        return preferences.getBoolean("MEM1", false);
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean("MEM19", true);
    }

    public String getUsername() {
        return preferences.getString("MEM6", " ");
    }

    public String getProfileToken() {
        return preferences.getString("MEM7", " ");
    }

    public String getProfileId() {
        return preferences.getString("MEM5", " ");
    }

    public String getProfileName() {
        return preferences.getString("MEM4", " ");
    }

    public boolean isMotionDetectionEnabled() {
        // This flag, key MEM16 with default false, is separate from MEM18, default true, which
        // CameraStreamer reads to decide whether to run motion detection.
        return preferences.getBoolean("MEM16", false);
    }

    public void setPrivacyAccepted(boolean accepted) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("MEM21", accepted);
        editor.commit();
    }

    /**
     * Stored under MEM17; nothing in this class reads it back.
     */
    public void setMotionInterval(int motionInterval) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("MEM17", motionInterval);
        editor.commit();
    }

    public void setMotionDetectionEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("MEM16", enabled);
        editor.commit();
    }
}
