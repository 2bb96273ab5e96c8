package veltatro.weightlossdance.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one store of preferences. Favourites are kept as a JSON array string, "" until set.
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "preferences";
    private static final String KEY_FAVOURITES = "favourites";

    private static PreferencesManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PreferencesManager(Context context) {
        mContext = context;
        // Shared by every screen, so a favourite stored in one is seen in the others.
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getInstance(Context context) {
        // Bound to the application context: a new application gets a new instance.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PreferencesManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getFavourites() {
        return mPreferences.getString(KEY_FAVOURITES, "");
    }

    public void setFavourites(String favourites) {
        // apply() writes to disk in the background. The next getFavourites still sees the new
        // value at once.
        mPreferences.edit().putString(KEY_FAVOURITES, favourites).apply();
    }
}
