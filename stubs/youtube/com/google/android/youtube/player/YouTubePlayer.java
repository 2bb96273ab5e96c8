/*
 * Stand-in for the YouTube Android Player API, which no reachable registry serves and which drives
 * the YouTube app. Only the members that the app calls.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setOnFullscreenListener(OnFullscreenListener listener);

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    boolean isPlaying();

    void pause();

    /**
     * Declares no initialize, unlike the real Provider.
     */
    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {

        void onFullscreen(boolean fullscreen);
    }
}
