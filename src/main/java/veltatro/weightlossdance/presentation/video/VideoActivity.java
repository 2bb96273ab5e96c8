/*
 * Plays one YouTube video described by intent extras and offers share and like buttons. onCreate
 * first checks for the YouTube app; without it, a dialog links to the store and closes the screen.
 * Otherwise setUpView builds the video, reports a view to the server, wires the buttons, and reads
 * the like state from the favourites JSON in preferences. It then adds a
 * YouTubePlayerSupportFragment whose asynchronous initialisation stores the player and loads the
 * video. mIsFavourite drives the like button label and handleLike, and isFullScreen, fed by the
 * player's listener, lets back leave fullscreen before leaving the screen.
 */
package veltatro.weightlossdance.presentation.video;

import veltatro.weightlossdance.R;
import veltatro.weightlossdance.datamodel.Video;
import veltatro.weightlossdance.restclient.RequestClient;
import veltatro.weightlossdance.util.PreferencesManager;
import veltatro.weightlossdance.util.view.BaseActivity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null until player initialisation succeeds with a fresh player.
     */
    protected YouTubePlayer mPlayer;
    /**
     * Set true only by the fullscreen listener registered on mPlayer, so mPlayer is non-null
     * whenever this is true.
     */
    protected boolean isFullScreen = false;
    private Video mCurrentVideo;
    /**
     * Set by checkFavourite at start and flipped by each handleLike call.
     */
    private boolean mIsFavourite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        if (isYoutubeInstalled()) {
            setUpView();
        } else {
            showNoYoutubeDialog();
        }
    }


    /**
     * Installs the layout's toolbar as the action bar with a title and up arrow. Up is handled in
     * onOptionsItemSelected.
     */
    protected void initializeHeader(String text) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(text);
    }

    private void setUpView() {

        //We get the "root" video item
        mCurrentVideo = getCurrentVideo();

        try {
            initializeHeader(mCurrentVideo.getTitle());
            //And we fire a "view" action to the service.
            RequestClient.getApiService().viewVideo(mCurrentVideo.get_Id(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });

        } catch (NullPointerException e) {
            // finish() does not return, so the code below still runs in this call.
            finish();
        }

        //We instantiate the listeners for the share and like button
        View shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        View likeButton = findViewById(R.id.like_button);
        likeButton.setOnClickListener(this);

        // Runs after the buttons are found, because it sets the like button label.
        checkFavourite();

        //We intantiate the Youtube player
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        final YouTubePlayerSupportFragment playerView = new YouTubePlayerSupportFragment();
        fragmentTransaction.add(R.id.fragmentz, playerView);
        fragmentTransaction.commit();


        // Initialisation completes asynchronously through this listener, using the key held in a
        // string resource.
        playerView.initialize(getString(R.string.youtube), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // Only a fresh player is stored, given the fullscreen listener and started.
                if (!wasRestored) {
                    mPlayer = player;
                    mPlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean isFull) {
                            isFullScreen = isFull;
                        }
                    });
                    //We start loading the corresponding video
                    playVideo();

                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // Any initialisation failure is shown as a no-internet dialog whose OK button
                // finishes the activity.
                showNoInternetDialog();
            }
        });


    }

    /**
     * Reads the extras "videoID", "videoUrl", "videoTitle" and "videoThumbnail". A missing extra
     * leaves that field null.
     */
    private Video getCurrentVideo() {
        Video v = new Video();
        v.set_Id(getIntent().getStringExtra("videoID"));
        v.setUrl(getIntent().getStringExtra("videoUrl"));
        v.setTitle(getIntent().getStringExtra("videoTitle"));
        v.setThumbnail(getIntent().getStringExtra("videoThumbnail"));
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Calls the superclass directly, so up navigation leaves even in fullscreen, unlike
            // this class's onBackPressed.
            super.onBackPressed();
            overrideTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //If we are in full-screen mode, we "un-fullscreen" the video.
        if (isFullScreen) {
            // The first back press only leaves fullscreen; a second one leaves the screen.
            mPlayer.setFullscreen(false);
            isFullScreen = false;
        } else {
            //Otherwise, we just call the super method
            super.onBackPressed();
            overrideTransition();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //If the screen orientation changes to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Turning to portrait is treated as leaving fullscreen, so the next back press closes
            // the screen.
            isFullScreen = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_button) {
            handleShare();
            // The share is reported after the chooser is launched, and the result is ignored.
            RequestClient.getApiService().shareVideo(mCurrentVideo.get_Id(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } else if (v.getId() == R.id.like_button) {
            handleLike();
        }
    }

    private void handleShare() {

        // The video is paused so it does not keep playing behind the share chooser.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The app's own store page link is built from the package name and added to both subject
        // and text.
        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + link);
        // The text is the title, the video url and the app link, joined by " - ".
        share.putExtra(Intent.EXTRA_TEXT, mCurrentVideo.getTitle() + " - " + mCurrentVideo.getUrl() + " - " + link);
        startActivity(Intent.createChooser(share, "Share via"));
    }


    private void playVideo() {
        String url = mCurrentVideo.getUrl();
        // For a url ending in "?v=abc123", indexOf finds "?v=" and adding 3 skips it, so "abc123"
        // is loaded.
        String youtubeId = url.substring(url.indexOf("?v=") + 3); //Extracts the ID of the YT video from the url
        mPlayer.loadVideo(youtubeId);
    }

    public boolean isYoutubeInstalled() {
        boolean isInstalled;

        try {
            // Throws NameNotFoundException when the package is absent; flags 0 asks for no extra
            // info.
            getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    private void showNoYoutubeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.no_youtube_app));
        // The dialog is not cancelable, so the only way out is OK, which always finishes the
        // activity.
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //We go to the google play page of Youtube
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube"));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // If no app handles the store link, the error is logged and the
                            // activity still finishes below.
                            e.printStackTrace();
                        }
                        //And we just finish this activity.
                        VideoActivity.this.finish();
                        VideoActivity.this.overrideTransition();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    // Here we show a "no internet" dialog when the Youtube player can't be initialized.
    private void showNoInternetDialog() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setMessage(getString(R.string.text_no_internet))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VideoActivity.this.finish();
                            VideoActivity.this.overrideTransition();
                        }
                    }).create();
            // The dialog stays cancelable, so back dismisses it without finishing, while outside
            // touches are ignored.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // BadTokenException is thrown when the window can no longer show a dialog, for example
            // once the activity is going away.
            finish(); //We finish the activity if the dialog can't be shown
        }
    }

    /**
     * Same storage logic as the grid adapter, but the choice comes from mIsFavourite instead of
     * the button label. Unlike removes by url locally, while like appends an entry and reports it
     * to the server.
     */
    private void handleLike() {
        JSONArray favoritesArray;
        String favorites = PreferencesManager.getInstance(this).getFavourites();

        if (mIsFavourite) {
            if (!favorites.equals("")) {
                try {
                    favoritesArray = new JSONArray(favorites);
                    JSONArray newFavorites = new JSONArray();
                    for (int i = 0; i < favoritesArray.length(); i++) {
                        JSONObject json = favoritesArray.getJSONObject(i);
                        if (!json.get("url").equals(mCurrentVideo.getUrl())) {
                            newFavorites.put(json);
                        }
                    }
                    PreferencesManager.getInstance(this).setFavourites(newFavorites.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (favorites.equals("")) {
                    favoritesArray = new JSONArray();
                } else {
                    favoritesArray = new JSONArray(favorites);
                }
                JSONObject obj = new JSONObject();
                obj.put("url", mCurrentVideo.getUrl());
                obj.put("title", mCurrentVideo.getTitle());
                obj.put("id", mCurrentVideo.get_Id());
                obj.put("thumbnail", mCurrentVideo.getThumbnail());
                favoritesArray.put(obj);
                PreferencesManager.getInstance(this).setFavourites(favoritesArray.toString());

                RequestClient.getApiService().likeVideo(mCurrentVideo.get_Id(), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Log.e("LIKE", "SUCCESS");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("LIKE", "ERROR");
                    }

                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The flag flips after the save attempt, even if parsing failed, and the button label then
        // follows the flag.
        mIsFavourite = !mIsFavourite;
        updateButtonStatus();
    }

    private void checkFavourite() {
        String favorites = PreferencesManager.getInstance(this).getFavourites();
        // An empty string leaves mIsFavourite false, and the label is still set below.
        if (!favorites.equals("")) {
            try {
                JSONArray favoritesArray = new JSONArray(favorites);
                for (int i = 0; i < favoritesArray.length(); i++) {
                    JSONObject json = favoritesArray.getJSONObject(i);
                    // Entries without "url" are skipped, and the first match ends the scan.
                    if (json.has("url") && json.get("url").equals(mCurrentVideo.getUrl())) {
                        mIsFavourite = true;
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateButtonStatus();
    }

    /**
     * The unlike label is shown for a favourite and the like label otherwise.
     */
    private void updateButtonStatus() {
        if (mIsFavourite) {
            ((Button) findViewById(R.id.like_button)).setText(getString(R.string.action_unlike));
        } else {
            ((Button) findViewById(R.id.like_button)).setText(getString(R.string.action_like));
        }
    }
}
