package veltatro.weightlossdance.presentation.list;

import veltatro.weightlossdance.R;
import veltatro.weightlossdance.datamodel.Config;
import veltatro.weightlossdance.datamodel.Video;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Two tabs over the same data: index 1 is trending in server order, every other index is the
 * shuffled list.
 */
public class GridPagerAdapter extends FragmentStatePagerAdapter {

    private GridFragment mTrendingFragment;
    private GridFragment mRandomFragment;
    private Context mContext;
    private Config mConfig;

    public GridPagerAdapter(FragmentManager fm, Context context, Config config) {
        super(fm);
        mContext = context;
        mConfig = config;
    }


    @Override
    public GridFragment getItem(int index) {
        // Fragments are created once and cached, so the update methods can reach them. Until the
        // pager has asked for a page, its field is null and updates skip it.
        if (index == 1) {
            if (mTrendingFragment == null) {
                mTrendingFragment = GridFragment.newInstance();
                mTrendingFragment.setConfig(mConfig);
            }
            return mTrendingFragment;
        } else {
            if (mRandomFragment == null) {
                mRandomFragment = GridFragment.newInstance();
                mRandomFragment.setConfig(mConfig);
            }
            return mRandomFragment;
        }
    }


    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 1) {
            return mContext.getString(R.string.tab_trending);
        } else {
            return mContext.getString(R.string.tab_recent);
        }
    }

    public void updateVideos(List<Video> loadedVideos) {
        // A null list is ignored. The random tab first gets a shuffled copy, then trending takes
        // the list as is, adding the promoted item to it after the copy was made.
        if (loadedVideos != null && mRandomFragment != null) {
            mRandomFragment.updateAndShuffleVideoList(loadedVideos);
        }

        if (loadedVideos != null && mTrendingFragment != null) {
            mTrendingFragment.updateVideoList(loadedVideos);
        }
    }

    public void updateFavourites(List<Video> loadedFavourites) {
        // Both tabs get the same favourites list, so after this call they show identical content.
        if (loadedFavourites != null && mTrendingFragment != null) {
            mTrendingFragment.updateFavourites(loadedFavourites);
        }
        if (loadedFavourites != null && mRandomFragment != null) {
            mRandomFragment.updateFavourites(loadedFavourites);
        }
    }
}
