/*
 * Plays a looping alert tone and raises a stream's volume to its maximum while the tone plays.
 * stop restores the level read at construction. A single MediaPlayer is reused: playRingtone
 * configures and starts it only when it is not playing, and stop returns it to idle so it can be
 * configured again. release frees the player for good, so no other call should follow it.
 * useNotificationStream picks the stream whose volume is saved, raised and restored.
 */
package com.seldatix.driver.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import app.logging.Logger;

import java.io.IOException;

public class SoundController {
    private Context context;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * This is read once in the constructor, so stop restores the level from creation time, not the
     * level just before playRingtone.
     */
    private int originalVolume;

    boolean useNotificationStream=false;

    public SoundController(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService((Context.AUDIO_SERVICE));
        originalVolume = audioManager.getStreamVolume(useNotificationStream ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_ALARM);
        mediaPlayer = new MediaPlayer();
    }

    public void playRingtone(String ringUriString) {
        Uri toneUri;
        if(useNotificationStream)toneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        else toneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        try {
            // A tone string that parses replaces the default; parse errors are swallowed and the
            // default stays.
            Uri temp = Uri.parse(ringUriString);
            if (temp!= null)  toneUri = temp;
        } catch (Exception e) {
        } finally {
        }

        try {
            // A call while the tone is already playing leaves it running, but the volume below is
            // still raised.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.setDataSource(context, toneUri);
                // Playback uses the alarm stream whatever useNotificationStream is.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (IOException e) {
            Logger.error("IOException in SoundController " + e.getMessage());
            // reset returns the player to idle so a later call can set a data source again.
            mediaPlayer.reset();
        }
        if(useNotificationStream)audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_PLAY_SOUND);
        else audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_PLAY_SOUND);
    }

    public void release(){
        mediaPlayer.release();
    }

    public void stop(){
        if(useNotificationStream)audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, originalVolume, AudioManager.FLAG_PLAY_SOUND);
        else audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, AudioManager.FLAG_PLAY_SOUND);

        mediaPlayer.stop();
        mediaPlayer.reset();
    }
}
