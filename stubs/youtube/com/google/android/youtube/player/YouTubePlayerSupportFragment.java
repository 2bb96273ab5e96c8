/*
 * Stand-in for the YouTube Android Player API's player fragment. Once its view exists, it reports
 * a player while the device has an active network, and a network error otherwise. The player shows
 * a plain placeholder with the id of the video it plays.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Reports nothing until onCreateView runs after initialize stores the listener; then it gives a
 * Player that writes the video id on a black TextView if the active network is connected, or
 * NETWORK_ERROR otherwise.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener mListener;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView screen = new TextView(getActivity());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);

        NetworkInfo network = ((ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (mListener != null && network != null && network.isConnected()) {
            mListener.onInitializationSuccess(this, new Player(screen), false);
        } else if (mListener != null) {
            mListener.onInitializationFailure(this, YouTubeInitializationResult.NETWORK_ERROR);
        }
        return screen;
    }

    private static class Player implements YouTubePlayer {

        private final TextView mScreen;
        private OnFullscreenListener mFullscreenListener;
        private boolean mPlaying;

        Player(TextView screen) {
            mScreen = screen;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            mFullscreenListener = listener;
        }

        @Override
        public void loadVideo(String videoId) {
            mScreen.setText("\u25B6 " + videoId);
            mPlaying = true;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            // This only notifies the listener; the screen's size never changes.
            if (mFullscreenListener != null) {
                mFullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public boolean isPlaying() {
            return mPlaying;
        }

        @Override
        public void pause() {
            mPlaying = false;
        }
    }
}
