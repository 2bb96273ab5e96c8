/*
 * Supplies a two-page pager: index 1 is the trending page and the other index, 0, is the recent
 * page backed by mRandomFragment. Both pages are GridFragments created lazily with the shared
 * Config. References to them are kept so updateVideos and updateFavourites can push the same data
 * to both pages. instantiateItem re-captures fragments the pager restored itself, so these
 * references stay current after the activity is recreated.
 */
package veltatro.weightlossdance.presentation.list;

import veltatro.weightlossdance.R;
import veltatro.weightlossdance.datamodel.Config;
import veltatro.weightlossdance.datamodel.Video;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GridPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Both fragment fields stay null until the pager creates or restores that page, and updates
     * skip a null page.
     */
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
        // Since getCount returns 2, the else branch serves index 0 only.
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
    public Object instantiateItem(ViewGroup container, int index) {
        // After the activity is recreated, the pager restores its pages without calling getItem,
        // so the fields are set from what the pager shows.
        GridFragment fragment = (GridFragment) super.instantiateItem(container, index);
        // A restored fragment is a new instance with mConfig unset, so the config is handed over
        // again here.
        fragment.setConfig(mConfig);
        if (index == 1) {
            mTrendingFragment = fragment;
        } else {
            mRandomFragment = fragment;
        }
        return fragment;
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
        // A null list is ignored. Trending gets a copy in server order, since it adds the promoted
        // item to the list it gets, and the random tab gets a shuffled copy.
        if (loadedVideos != null && mTrendingFragment != null) {
            mTrendingFragment.updateVideoList(new ArrayList<>(loadedVideos));
        }

        if (loadedVideos != null && mRandomFragment != null) {
            // No copy is made here because updateAndShuffleVideoList copies before shuffling.
            mRandomFragment.updateAndShuffleVideoList(loadedVideos);
        }
    }

    public void updateFavourites(List<Video> loadedFavourites) {
        if (loadedFavourites != null && mTrendingFragment != null) {
            // Both pages receive the same list object, so a hide in either tab removes the entry
            // from the list both adapters hold.
            mTrendingFragment.updateFavourites(loadedFavourites);
        }
        if (loadedFavourites != null && mRandomFragment != null) {
            mRandomFragment.updateFavourites(loadedFavourites);
        }
    }
}
