/*
 * Plays short clips through a SoundPool on the music stream, keyed by ids the caller chooses.
 * initialize must run before loadSound or playSound, because it creates the pool, the id map and
 * the AudioManager they use.
 */
package com.gallavik.lib.puzzle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
    private SoundPool soundPool;
    private HashMap<Integer,Integer> sounds;
    private AudioManager audioManager;
    private Context context;

    public void playSound(int soundId){
        // Uses the current music stream volume for both the left and right channels.
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundPool.play(sounds.get(soundId),volume,volume,1,0,1f);
    }

    public void loadSound(int soundId,int resId){
        sounds.put(soundId,soundPool.load(context,resId,1));
    }

    public void initialize(Context context) {
        this.context=context;
        this.soundPool=new SoundPool(4,AudioManager.STREAM_MUSIC,0);
        this.sounds=new HashMap<>();
        this.audioManager=(AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
    }
}
