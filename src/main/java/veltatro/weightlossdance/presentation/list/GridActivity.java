/*
 * Shows the backend's videos in a two-tab pager and swaps in the stored favourites when the menu
 * toggle is checked. onCreate requests the config first, and both outcomes of that request build
 * the pager (with a null config on failure); only then is the video list requested, so its
 * callback always finds mPagerAdapter set. The fetched list is kept in mVideos. Hiding a video
 * shrinks that list, and it refills the tabs when favourites are switched off. A tapped video
 * opens VideoActivity for a YouTube link, or any app that can view its URL.
 */
package veltatro.weightlossdance.presentation.list;

import veltatro.weightlossdance.R;
import veltatro.weightlossdance.datamodel.Config;
import veltatro.weightlossdance.datamodel.Video;
import veltatro.weightlossdance.presentation.video.VideoActivity;
import veltatro.weightlossdance.restclient.RequestClient;
import veltatro.weightlossdance.util.PreferencesManager;
import veltatro.weightlossdance.util.view.BaseActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher: the videos in two tabs, Recent and Trending, and the favourites on demand.
 */
public class GridActivity extends BaseActivity {

    private GridPagerAdapter mPagerAdapter;
    /**
     * Empty until the list arrives, then replaced by the very list the callback receives rather
     * than a copy.
     */
    private List<Video> mVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        RequestClient.getApiService().getConfig(new Callback<Config>() {
            @Override
            public void success(Config config, Response response) {
                setUpPager(config);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed config request still builds the pager, passing null, so the video
                // request below is still made.
                setUpPager(null);
            }
        });
    }

    private void setUpPager(Config config) {
        mPagerAdapter = new GridPagerAdapter(getSupportFragmentManager(), this, config);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(mPagerAdapter);

        // Requested only once the adapter exists, because success hands the list straight to it.
        RequestClient.getApiService().getVideos(new Callback<List<Video>>() {
            @Override
            public void success(List<Video> videos, Response response) {
                mVideos = videos;
                showVideos();
            }

            @Override
            public void failure(RetrofitError error) {
                // Only a toast: mVideos stays empty and nothing is retried.
                Toast.makeText(GridActivity.this, R.string.text_no_internet, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showVideos() {
        mPagerAdapter.updateVideos(mVideos);
    }

    public void handleItemClick(Video video) {
        // Any URL with "youtube" anywhere in it plays in VideoActivity. Every other URL is offered
        // to whatever app handles an ACTION_VIEW of it.
        if (video.getUrl().contains("youtube")) {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("videoID", video.get_Id());
            intent.putExtra("videoUrl", video.getUrl());
            intent.putExtra("videoTitle", video.getTitle());
            intent.putExtra("videoThumbnail", video.getThumbnail());
            startActivity(intent);
            // Runs right after startActivity so the fade applies to this transition.
            overrideTransition();
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.getUrl())));
            } catch (ActivityNotFoundException e) {
                // No installed app can view the URL, so the tap does nothing visible.
                e.printStackTrace();
            }
        }
    }

    // The tab has already dropped the video; the next fill of the tabs leaves it out too.
    public void handleHideClick(Video video) {
        // Video keeps Object's equals, so this removes only the same instance that came from
        // mVideos.
        mVideos.remove(video);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single checkable item added without an id; its checked state is the favourites toggle.
        menu.add(R.string.action_favourites).setCheckable(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checkable menu items do not flip themselves, so the state is toggled here before it is
        // read.
        item.setChecked(!item.isChecked());
        if (item.isChecked()) {
            mPagerAdapter.updateFavourites(getFavourites());
        } else {
            showVideos();
        }
        return true;
    }

    /**
     * Rebuilds Videos from the stored JSON array. "url" is required and the other keys default to
     * null. If any entry fails to parse, the loop stops and the entries read up to that point are
     * returned.
     */
    private List<Video> getFavourites() {
        List<Video> favourites = new ArrayList<>();
        String stored = PreferencesManager.getInstance(this).getFavourites();
        // With nothing stored yet, the result is an empty list and no parsing is attempted.
        if (!stored.equals("")) {
            try {
                JSONArray favoritesArray = new JSONArray(stored);
                for (int i = 0; i < favoritesArray.length(); i++) {
                    JSONObject json = favoritesArray.getJSONObject(i);
                    Video video = new Video();
                    video.setUrl(json.getString("url"));
                    video.setTitle(json.optString("title", null));
                    video.set_Id(json.optString("id", null));
                    video.setThumbnail(json.optString("thumbnail", null));
                    favourites.add(video);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return favourites;
    }
}
