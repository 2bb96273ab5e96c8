/*
 * Shows videos in a two-column grid, with new data pushed in from outside by replacing the
 * RecyclerView's adapter each time. setConfig must come before an update for the promoted entry to
 * appear, since addPromotedItem reads mConfig when the list arrives. Every update path uses
 * mRecyclerView, which exists only after onCreateView.
 */
package veltatro.weightlossdance.presentation.list;

import veltatro.weightlossdance.R;
import veltatro.weightlossdance.datamodel.Config;
import veltatro.weightlossdance.datamodel.Video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private Config mConfig;


    public static GridFragment newInstance() {
        return new GridFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grid, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        // Adapter changes do not resize the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerView.addItemDecoration(new GridItemDecorator(getActivity()));
        return v;
    }


    public void updateVideoList(List<Video> loadedVideos) {
        //And we catch the possible NullPointer Exception.
        try {
            // The promoted entry is inserted into the list passed in, so that list must be mutable
            // and the caller sees it grow.
            addPromotedItem(loadedVideos);
            GridAdapter adapter = new GridAdapter(getActivity(), loadedVideos);
            mRecyclerView.setAdapter(adapter);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setConfig(Config config) {
        mConfig = config;
    }

    public void updateAndShuffleVideoList(List<Video> loadedVideos) {
        // Shuffling a copy leaves the caller's order intact. The promoted item is added afterwards
        // in updateVideoList, so it stays at index 0.
        List<Video> shuffleVideoList = new ArrayList<>();
        shuffleVideoList.addAll(loadedVideos);
        Collections.shuffle(shuffleVideoList);
        updateVideoList(shuffleVideoList);
    }

    private void addPromotedItem(List<Video> loadedVideos) {
        //If we received a configuration object, and it's configured to show a promoted app item, it is added at the top
        if (mConfig != null && mConfig.isShowRefCruzada() && mConfig.getPromotedAppLink() != null) {

            // The promoted video gets a thumbnail, title and url but no id.
            Video promoted = new Video();
            promoted.setThumbnail(mConfig.getPromotedAppThumb());
            promoted.setTitle(mConfig.getPromotedAppName());
            promoted.setUrl(mConfig.getPromotedAppLink());
            loadedVideos.add(0, promoted);
        }
    }

    public void updateFavourites(List<Video> loadedFavourites) {
        // Favourites get no promoted entry and no null-pointer guard, so onCreateView must already
        // have run.
        GridAdapter adapter = new GridAdapter(getActivity(), loadedFavourites);
        mRecyclerView.setAdapter(adapter);
    }
}
