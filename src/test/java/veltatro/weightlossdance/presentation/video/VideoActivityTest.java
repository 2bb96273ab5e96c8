/*
 * Opens VideoActivity with the same extras GridActivity sends for a YouTube video, and checks the
 * title and player, like and unlike, sharing, leaving fullscreen, the up button, and the two
 * dialogs that close the screen. Each test chooses whether the YouTube app counts as installed by
 * adding its package to Robolectric's package manager. The server counts the view, like and share
 * posts; these are awaited with idleUntil because they leave on Retrofit's threads, while label
 * and preference changes are checked at once.
 */
package veltatro.weightlossdance.presentation.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static veltatro.weightlossdance.GridScreen.idleUntil;
import static veltatro.weightlossdance.GridScreen.startBackend;

import veltatro.weightlossdance.R;
import veltatro.weightlossdance.util.PreferencesManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * The video URL; the player is expected to receive the code at its end.
     */
    private static final String URL = "https://www.youtube.com/watch?v=Zb7kq2LmP0s";

    /**
     * The application context, which is also the context the preferences singleton binds to, so
     * the test and the activity share one store.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Tests that pass false never install the YouTube package, so the activity sees the app as
     * missing.
     */
    private ActivityController<VideoActivity> open(boolean youtubeInstalled) {
        if (youtubeInstalled) {
            PackageInfo youtube = new PackageInfo();
            youtube.packageName = "com.google.android.youtube";
            shadowOf(context.getPackageManager()).installPackage(youtube);
        }
        Intent intent = new Intent(context, VideoActivity.class)
                .putExtra("videoID", "v2")
                .putExtra("videoUrl", URL)
                .putExtra("videoTitle", "Zumba fat burning routine")
                .putExtra("videoThumbnail", "https://i.ytimg.com/vi/Zb7kq2LmP0s/mqdefault.jpg");
        // setup runs create, start and resume, so dialogs and the player exist when this returns.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private static String likeLabel(VideoActivity activity) {
        return ((Button) activity.findViewById(R.id.like_button)).getText().toString();
    }

    private void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work posted by the click has run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheVideoOfTheUrlAndReportsTheView() {
        VideoActivity activity = open(true).get();

        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Zumba fat burning routine", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The player is the first child of the fragment container, a TextView whose text ends with
        // the code taken from the URL.
        TextView player = (TextView) ((ViewGroup) activity.findViewById(R.id.fragmentz)).getChildAt(0);
        assertTrue(player.getText().toString().endsWith(" Zb7kq2LmP0s"));
        assertTrue(activity.mPlayer.isPlaying());
        // The view is reported to the server for v2, the id from the extras.
        idleUntil(() -> backend.count("v2", "view") == 1);
    }

    @Test
    public void likeThenUnlikeStoresAndRemovesTheFavourite() throws JSONException {
        VideoActivity activity = open(true).get();
        assertEquals("Like", likeLabel(activity));

        activity.findViewById(R.id.like_button).performClick();
        // The label and the stored favourite change synchronously, and the favourite is stored
        // under the URL; only the server's like is awaited.
        assertEquals("Unlike", likeLabel(activity));
        JSONArray favourites = new JSONArray(PreferencesManager.getInstance(context).getFavourites());
        assertEquals(URL, favourites.getJSONObject(0).getString("url"));
        idleUntil(() -> backend.count("v2", "like") == 1);

        activity.findViewById(R.id.like_button).performClick();
        assertEquals("Like", likeLabel(activity));
        assertEquals("[]", PreferencesManager.getInstance(context).getFavourites());
    }

    @Test
    public void aFavouriteStoredBeforeShowsUnlike() {
        // Stored before the activity is created, with the same URL as the extras, so the screen
        // opens already liked.
        PreferencesManager.getInstance(context).setFavourites("[{\"url\":\"" + URL + "\",\"id\":\"v2\"}]");

        assertEquals("Unlike", likeLabel(open(true).get()));
    }

    @Test
    public void sharePausesTheVideoAndOffersAChooser() {
        VideoActivity activity = open(true).get();

        activity.findViewById(R.id.share_button).performClick();

        // Sharing pauses playback before the chooser starts.
        assertFalse(activity.mPlayer.isPlaying());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject starts with the app name and a space; the text starts with the title, a dash
        // and the URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Weight Loss Dance "));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Zumba fat burning routine - " + URL));
        idleUntil(() -> backend.count("v2", "share") == 1);
    }

    @Test
    public void backLeavesFullScreenFirstAndPortraitClearsIt() {
        ActivityController<VideoActivity> controller = open(true);
        VideoActivity activity = controller.get();

        activity.mPlayer.setFullscreen(true);
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // A change to portrait clears fullscreen even though it was just set.
        controller.configurationChange(portrait);
        assertFalse(activity.isFullScreen);

        activity.mPlayer.setFullscreen(true);
        // The first back press only leaves fullscreen; the second one finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(activity.isFullScreen);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upClosesTheScreen() {
        VideoActivity activity = open(true).get();

        // android.R.id.home is the id of the action bar's up button.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheYouTubeAppOkOpensTheStoreAndCloses() {
        VideoActivity activity = open(false).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.no_youtube_app), shadowOf(dialog).getMessage().toString());
        // OK on the missing-app dialog opens the YouTube app's store page and then finishes the
        // screen.
        clickOk(dialog);

        assertEquals("market://details?id=com.google.android.youtube",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlayerThatCannotStartShowsNoInternetAndOkCloses() {
        // With no active network, the player cannot start, so the no-internet dialog shows
        // instead.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        VideoActivity activity = open(true).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.text_no_internet), shadowOf(dialog).getMessage().toString());
        clickOk(dialog);

        assertTrue(activity.isFinishing());
    }
}
