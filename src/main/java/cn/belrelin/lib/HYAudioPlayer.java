/*
 * Gives each caller one playback handle on a track player that all instances share. play stops
 * this handle's previous item, then queues a new one whose end is reported through PlayerCallback.
 * The static *All methods act on the shared player, and so on every handle at once.
 */
package cn.belrelin.lib;

import android.util.Log;

public class HYAudioPlayer {
    private static String TAG = "HYAudioPlayer";
    private HYAudioTrackPlayer.TrackItem item = null;
    /**
     * Created on the first play and never replaced, so pauseAll, resumeAll or stopAll before any
     * play does nothing.
     */
    private static HYAudioTrackPlayer sTrackPlayer;

    private PlayerCallback playerCallback;

    public HYAudioPlayer(PlayerCallback playerCallback)
    {
        Log.d(TAG, "HYAudioPlayer()");
        this.playerCallback = playerCallback;
    }

    public void play(String filePath)
    {
        if(sTrackPlayer == null)
            sTrackPlayer = new HYAudioTrackPlayer();
        stop();
        item = sTrackPlayer.new TrackItem(filePath, new HYAudioTrackPlayer.ItemOnFinish() {
            @Override
            public void onFinish() {
                // Called from TrackItem.readFramePcmBuf when the file runs out, normally on the
                // player's write thread rather than the caller's.
                playerCallback.onFinish();
            }
        });
        sTrackPlayer.addItem(item);
    }

    public void stop()
    {
        // Stopping the item marks it so the write thread destroys it. Clearing item makes pause
        // and resume after stop do nothing.
        if(item != null) {
            item.stop();
            item = null;
        }
    }

    public void pause()
    {
        if(item != null)
            item.pause();
    }

    public void resume()
    {
        if(item != null)
            item.resume();
    }

    public static void stopAll()
    {
        if(sTrackPlayer != null)
            sTrackPlayer.stop();
    }

    public static void pauseAll()
    {
        if(sTrackPlayer != null)
            sTrackPlayer.pause();
    }

    public static void resumeAll()
    {
        if(sTrackPlayer != null)
            sTrackPlayer.resume();
    }


    interface PlayerCallback
    {
        void onFinish();
    }
}
