/*
 * Plays short sound effects through a SoundPool. The constructor builds the pool. loadSfx queues a
 * raw resource and records its sample id under a caller-chosen index, and a load-complete listener
 * plays each sample once it is ready. stop releases the pool and empties the map, and a later
 * loadSfx builds a fresh pool. Setting soundSwitch to false turns loadSfx into a no-op.
 */
package com.cyvevio.d5.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

/**
 * This class controls the audio for sound effects.
 * 
 */
public class SoundEffectUtil {

    private Context context;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;
    /**
     * When false, loadSfx loads nothing, so nothing plays.
     */
    public boolean soundSwitch =true;
    int streamVolume;

    /**
     * Public constructor
     */
    public SoundEffectUtil(Context context) {
        this.context = context;

        initSounds();
    }

    /**
     * Sound playing method responsible for sound volume & configuration.
     * 
     * @param sampleId
     *            = The sample id of the sound (int)
     * @param loop
     *            = The loop mode of the sound (int)
     */
    private void play(int sampleId, int loop) {

        AudioManager mgr = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // The volume is read again on every play, so volume changes made after init still take
        // effect.
        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (soundPool != null) {
            // Priority 1 and rate 1.0. A loop of 0 plays once and -1 repeats forever. Nothing
            // plays after stop() has set the pool to null.
            soundPool.play(sampleId, streamVolume, streamVolume, 1, loop, 1.0f);
        }
    }

    /**
     * Initializes the sound pool and the sound map.
     */
    public void initSounds() {
        // SoundPool.Builder needs API 21 or later, so older devices use the legacy constructor.
        // Both cap the pool at 10 streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(10);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();

        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        soundPoolMap = new HashMap<Integer, Integer>();
        AudioManager mgr = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    /**
     * Returns true whenever the pool is live and any sample has been loaded. It does not check
     * whether audio is playing right now.
     */
    public boolean isPlaying(){
        if (soundPool!=null && soundPoolMap!=null && soundPoolMap.size()>0)
            return true;
        else
            return false;
    }
    /**
     * Loads a single sound fx.
     * 
     * @param id
     *            = The sound id (R.raw.<name>) (int)
     * @param index
     *            = The index for the HashMap (int)
     */
    public void loadSfx(int id, int index) {
      // A loop of 0 means the sound plays once.
      loadSfx(id, index,0);

    }
    public void loadSfx(int id, final int index, final int loop) {
        if (soundSwitch) {
            try {

                // The pool is null after stop(), so it is rebuilt with the same settings. The map
                // is only cleared, never set to null, so it can be reused.
                if (soundPool == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SoundPool.Builder builder = new SoundPool.Builder();
                        builder.setMaxStreams(10);
                        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                        builder.setAudioAttributes(attrBuilder.build());
                        soundPool = builder.build();

                    } else {
                        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
                    }
                }

                // load returns a sample id and works asynchronously. Reusing an index overwrites
                // the id stored before.
                soundPoolMap.put(index, soundPool.load(context, id, 1));
                // A pool holds only one listener, so each call replaces it. Any sample that
                // finishes loading afterwards plays with this call's loop value.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        play(sampleId,loop);

                    }
                });


            }catch (Exception e){
                e.printStackTrace();
                // A failure releases the pool, and the next loadSfx rebuilds it.
                stop();


            }
        }
    }
    /**
     * Releases the sound pool and clears the loaded sounds.
     */
    public void stop() {
      try {
          if (soundPool != null) {
              soundPool.release();
              // Nulling the pool makes play skip and makes loadSfx build a new pool.
              soundPool = null;
              if (soundPoolMap!=null) {
                  soundPoolMap.clear();
              }

          }
      }catch (Exception e){
          e.printStackTrace();
      }
    }
}
