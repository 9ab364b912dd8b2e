/*
 * Plays one sound at a time: each play releases the earlier player, then prepares and starts a new
 * one synchronously in the calling thread.
 */
package com.dorvatro.bt600.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class PlayerUtils {
    private MediaPlayer mediaPlayer;

    public void play(Context context, Uri uri) {
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // When the source can't be opened this only logs, and the new player stays held until
            // release is called.
            e.printStackTrace();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
