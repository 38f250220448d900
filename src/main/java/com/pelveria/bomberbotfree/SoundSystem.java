/*
 * Manages the game's audio: short effects play through a SoundPool and one background song plays
 * through a MediaPlayer, both scaled by saved user volume fractions and the device music-stream
 * volume. The constructor builds the audio-focus listener, starts the asynchronous effect loads
 * and reads the two saved volumes, and a volume of zero or less marks that channel muted. playSong
 * and playSoundEffect request audio focus before playing whenever hasFocus is false. startSong
 * picks a track at random from a weighted table for each map and picks again for the same map when
 * a song finishes. killSound and unloadSounds release both players, and loadSounds must run again
 * before effects can play.
 */
package com.pelveria.bomberbotfree;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.Logger;
import com.pelveria.bomberbotfree.util.SaveData;

import java.util.Random;

public class SoundSystem
{
    /**
     * Shared random source for every track pick in startSong, including the equal-chance Lobby
     * pick from three themes.
     */
    private Random rng;
    /**
     * SoundPool ids returned by sp.load, indexed by the effect number passed to playSoundEffect;
     * index 0 is the explosion, matching the Explosion constant.
     */
    private int[] sound;
    private SoundPool sp;
    private Context context;
    private AudioManager am;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    /**
     * Becomes true only when loadCount reaches SoundCount in the load-complete callback; until
     * then playEffect returns stream 0 without playing anything.
     */
    private boolean loaded = false;
    private static final int SoundCount = 6;
    /**
     * Counts every load-complete callback whatever its status value, so six callbacks mark the
     * pool loaded.
     */
    private int loadCount = 0;

    /**
     * -1 means no song is selected; startSong stores the requested map here so the completion
     * listener can pick again from the same table.
     */
    public int currentSong = -1;
    public float currentSongVolume;
    /**
     * Song-set ids accepted by playSong; each of these eleven has its own case in startSong, and
     * any other value falls to the default branch.
     */
    public static final int Lobby = 0,
            Map0 = 1,
            CircuitMap = 2,
            MGMap = 3,
            FlameMap = 4,
            DesertMap = 5,
            CrateMap = 6,
            HockeyMap = 7,
            GreyMap = 8,
            CatMap = 9,
            LabMap = 10;

    /**
     * Set by a granted focus request and cleared by a permanent focus loss or pauseAll; while
     * false, the next play call asks for focus again.
     */
    private boolean hasFocus = false;
    private MediaPlayer mp;
    /**
     * A fraction of full loudness rather than 0–100; the saved default is 0.38.
     */
    private float soundEffectVolumePercent;
    private float musicVolumePercent;
    public boolean songLoaded;
    private boolean sfxMuted, musicMuted;
    private Main main;
    /**
     * Needs App.getContext to be ready; the effect loads start before the saved volumes are read,
     * which is fine because volumes are only applied at play time.
     */
    public SoundSystem(Main main)
    {
        rng = new Random();
        this.main = main;
        context = App.getContext();

        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        createSoundObjects();
        SaveData sd = main.getSaveData();
        soundEffectVolumePercent = sd.getData("soundFXVolume", 0.38f);
        musicVolumePercent = sd.getData("musicVolume", 0.38f);
        // Runs after both volumes are read, because the mute flags are derived from them.
        checkMute();
    }

    /**
     * Reapplies the level to a song already playing, whereas setSoundEffectVolume needs no such
     * step because each effect computes its volume when it starts.
     */
    public void setMusicVolume(float p) // percentage
    {
        musicVolumePercent = p;
        checkMute();
        volumeChange();
    }

    public void setSoundEffectVolume(float p)
    {
        soundEffectVolumePercent = p;
        checkMute();
    }

    /**
     * A value of exactly 0 or below mutes; 0.01 keeps the channel on. Muting does not stop a
     * playing song, it only blocks new songs and the replay after completion.
     */
    private void checkMute()
    {
        if(soundEffectVolumePercent > 0)
            sfxMuted = false;
        else
            sfxMuted = true;
        if (musicVolumePercent > 0)
            musicMuted = false;
        else
            musicMuted = true;
    }

    public static final int Explosion = 0;
    private void createSoundObjects()
    {
        // The three gain cases restart only the song through resume; SoundPool streams stopped by
        // autoPause are not resumed here. A permanent loss also abandons focus, so the next play
        // request asks again.
        afChangeListener = new AudioManager.OnAudioFocusChangeListener()
        {
            public void onAudioFocusChange(int focusChange)
            {
                switch(focusChange)
                {
                    case (AudioManager.AUDIOFOCUS_GAIN):
                        resume();
                        break;
                    case (AudioManager.AUDIOFOCUS_GAIN_TRANSIENT):
                    {
                        resume();
                        break;
                    }
                    case (AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK):
                    {
                        resume();
                        break;
                    }
                    case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK):
                        // TODO < Unduck >
                        break;
                    case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT):
                        pause();
                        break;
                    case (AudioManager.AUDIOFOCUS_LOSS):
                        pause();
                        hasFocus = false;
                        am.abandonAudioFocus(afChangeListener);
                        break;
                }
            }
        };
        loadSounds();
    }


    public void loadSounds()
    { // library indexed sound load. Use with sp.play(sound[i]);
        // Up to 8 streams at once on the music stream, so overlapping explosions can sound
        // together.
        sp = new SoundPool(8, AudioManager.STREAM_MUSIC, 0); // allows sounds to be played more than once simultaneously
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int id, int status)
            {
                loadCount++;
                if (loadCount == SoundCount)
                {
                    loaded = true;
                    log("sounds loaded");
                }
            }
        });
        // Six loads, matching SoundCount; the completion counter depends on that count to set
        // loaded.
        sound = new int[SoundCount];
        sound[0] = sp.load(context, R.raw.explosion, 1);
        sound[1] = sp.load(context, R.raw.punch1, 1);
        sound[2] = sp.load(context, R.raw.punch2, 1);
        sound[3] = sp.load(context, R.raw.stick2, 1);
        sound[4] = sp.load(context, R.raw.message, 1);
        sound[5] = sp.load(context, R.raw.alarm, 1);
    }


    /**
     * Expects sp to be non-null, i.e. loadSounds has run; resets loadCount so a later loadSounds
     * counts its completions from zero.
     */
    public void unloadSounds()
    {
        loaded = false;
        songLoaded = false;
        loadCount = 0;
        for(int i = 0; i < sound.length; i++)
            sp.unload(sound[i]);
        sp.release();
        sp = null;
        if (mp != null)
        {

            try{
                // stop throws IllegalStateException when the player is in a state that cannot
                // stop; catching it lets release still run.
                mp.stop();
            } catch(IllegalStateException ise) { log("mediaplayer couldn't stop");}

            mp.release();
            mp = null;
        }
    }

    /**
     * Seeking to 0 after pausing makes a later resume start the song from the beginning.
     */
    public void stopSound(int stream)
    { // -1 stops the song, anything else is a sound pool stream
        if (stream != -1)
            sp.stop(stream);
        else
        {
            mp.pause();
            mp.seekTo(0);
        }
    }

    private void resume()
    {
        if(mp != null)
            mp.start();
    }

    /**
     * If pause throws, the player is released and dropped, so resume and volumeChange will skip
     * it.
     */
    private void pause()
    {
        if(sp != null)
            sp.autoPause();
        if(mp != null)
        {
            try{
                mp.pause();
            }
            catch(IllegalStateException ise)
            {
                log("media player couldn't pause");
                mp.release();
                mp = null;
            }

        }
    }

    /**
     * When music is muted nothing happens and currentSong is left unchanged; when focus is denied
     * the request is only logged and no song starts.
     */
    public void playSong(int song, float volume)
    {
        if (!musicMuted)
        {
            if (!hasFocus)
            {
                int result;
                result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                {
                    hasFocus = true;
                    startSong(song, volume);
                } else
                    log("request for audio focus denied");
            }
            else
                startSong(song, volume);
        }
    }

    private void startSong(int song, float vol) {
        // Cleared while switching so volumeChange and changeVolume skip the player being replaced.
        songLoaded = false;
        currentSong = song;
        currentSongVolume = vol;
        // Default track, kept by the empty branches and by any band with no matching case.
        int songId = R.raw.trance_h_jumper;
        if (mp != null)
        {
            // The previous player is stopped and released before a new one is created, so only one
            // song plays.
            mp.stop();
            mp.release();
        }
        switch (song) {
            case Lobby: {
                int[] lobbyThemes = {R.raw.electronic_q_80s_incarnate, R.raw.electronic_t_terrible, R.raw.electronic_d_turn_around};
                songId = lobbyThemes[rng.nextInt(lobbyThemes.length)];
                break;
            }
            case Map0: {
                // nextDouble returns a value in [0, 1), so each band's width is its chance: above
                // 0.55 gives trance_g_dampen 45%, then four 10% bands and three 5% bands; for
                // example p = 0.5 lands in the 0.45–0.55 band and picks trance_a_metal_rush.
                double p = rng.nextDouble();
                if (p > .55)
                    songId = R.raw.trance_g_dampen; // straight groove
                else if (p > .45)
                    songId = R.raw.trance_a_metal_rush; // electro guitar
                else if (p > .35)
                    songId = R.raw.electronic_d_turn_around; // dance trance
                else if (p > .25)
                    songId = R.raw.electronic_t_terrible; // hip trance
                else if (p > .15)
                    songId = R.raw.electronic_q_80s_incarnate; // 80s
                else if (p > 0.10)
                    songId = R.raw.trance_h_jumper; // simple trance
                else if (p > 0.05)
                    songId = R.raw.tech_f_grind; // tech
                else
                    songId = R.raw.trance_l_pickitah_motion; // classical
                break;
            }
            case FlameMap:{
                double p = rng.nextDouble();
                // Here p in (0.15, 0.2] keeps the default trance_h_jumper, a 5% chance.
                if (p > 0.55)
                    songId = R.raw.mana;
                else if (p > 0.4)
                    songId = R.raw.suicide;
                else if (p > 0.25)
                    songId = R.raw.heavily_medicated;
                else if (p > 0.2)
                    songId = R.raw.tech_f_grind; // tech
                else if (p > 0.15)
                {} // keeps the default song
                else if (p > 0.1)
                    songId = R.raw.trance_l_pickitah_motion; // classical
                else if (p > 0.05)
                    songId = R.raw.trance_a_metal_rush; // electro guitar
                else
                    songId = R.raw.electronic_t_terrible; // hip trance
                break;
            }
            case CircuitMap:{
                double p = rng.nextDouble();
                if (p > 0.8)
                    songId = R.raw.electronic_q_80s_incarnate; // 80s
                else if (p > 0.6)
                    songId = R.raw.trance_h_jumper; // simple trance
                else if (p > 0.4)
                    songId = R.raw.electronic_d_turn_around; // dance trance
                else if (p > 0.25)
                    songId = R.raw.electronic_t_terrible; // hip trance
                else if (p > 0.1)
                    songId = R.raw.trance_g_dampen; // straight groove
                else
                    songId = R.raw.trance_a_metal_rush; // electro guitar
                break;
            }
            case MGMap:{
                double p = rng.nextDouble();
                if(p > 0.7)
                    songId = R.raw.tech_f_grind; // trance f electro
                else if(p > 0.5)
                {} // keeps the default song
                else if(p > 0.3)
                    songId = R.raw.trance_g_dampen; // straight groove
                else if(p > 0.1)
                    songId = R.raw.trance_l_pickitah_motion; // classical
                else if(p > 0.05)
                    songId = R.raw.electronic_q_80s_incarnate; // 80s
                else
                    songId = R.raw.electronic_t_terrible; // hip trance
                break;
            }
            case DesertMap:{
                double p = rng.nextDouble();
                if(p > .55)
                    songId = R.raw.trance_l_pickitah_motion; // classical
                else if (p > 0.3)
                {} // keeps the default song
                else if (p > 0.15)
                    songId = R.raw.electronic_t_terrible; // hip trance
                else
                    songId = R.raw.electronic_d_turn_around; // dance trance
                break;
            }
            case CrateMap:{
                double p = rng.nextDouble();
                // Here p of 0.05 or less matches no branch, so the default trance_h_jumper plays
                // about 5% of the time.
                if(p > 0.45)
                    songId = R.raw.heavily_medicated;
                else if(p > 0.3)
                    songId = R.raw.suicide;
                else if(p > 0.15)
                    songId = R.raw.mana;
                else if(p > 0.05)
                    songId = R.raw.tech_f_grind;
                break;
            }
            case HockeyMap:{
                double p = rng.nextDouble();
                if(p > 0.6)
                    songId = R.raw.trance_a_metal_rush;
                else if(p > 0.5)
                {} // keeps the default song
                else if(p > 0.4)
                    songId = R.raw.trance_g_dampen; // straight groove
                else if(p > 0.3)
                    songId = R.raw.trance_l_pickitah_motion; // classical
                else if(p > 0.2)
                    songId = R.raw.electronic_d_turn_around; // dance trance
                else if(p > 0.1)
                    songId = R.raw.electronic_q_80s_incarnate; // 80s
                else
                    songId = R.raw.electronic_t_terrible; // hip trance
                break;
            }
            case GreyMap:{
                double p = rng.nextDouble();
                if(p > 0.8)
                    songId = R.raw.electronic_q_80s_incarnate; // 80s
                else if(p > 0.65)
                    songId = R.raw.electronic_t_terrible; // hip trance
                else if(p > 0.5)
                    songId = R.raw.electronic_d_turn_around; // dance trance
                else if(p > 0.4)
                    songId = R.raw.trance_g_dampen; // straight groove
                else if(p > 0.3)
                    songId = R.raw.tech_f_grind; // trance f electro
                else if(p > 0.2)
                    songId = R.raw.trance_l_pickitah_motion; // classical
                else if(p > 0.1)
                    songId = R.raw.trance_h_jumper; // simple trance
                else
                    songId = R.raw.trance_a_metal_rush; // electro guitar
                break;
            }
            case CatMap:{
                double p = rng.nextDouble();
                // Here p in (0.35, 0.55] keeps the default track, a 20% chance.
                if(p > .55)
                    songId = R.raw.trance_b_clunk;
                else if(p > 0.35)
                {} // keeps the default song
                else if(p > 0.2)
                    songId = R.raw.trance_l_pickitah_motion; // classical
                else if(p > 0.1)
                    songId = R.raw.electronic_q_80s_incarnate; // 80s
                else if(p > 0.05)
                    songId = R.raw.electronic_t_terrible; // hip trance
                else
                    songId = R.raw.electronic_d_turn_around; // dance trance
                break;
            }
            case LabMap:{
                double p = rng.nextDouble();
                if(p > 0.5)
                    songId = R.raw.suicide;
                else if(p > 0.3)
                    songId = R.raw.mana;
                else if(p > 0.1)
                    songId = R.raw.heavily_medicated;
                else
                    songId = R.raw.tech_f_grind;
                break;
            }
            default:
                songId = R.raw.heavily_medicated;
                break;
        }
        // MediaPlayer.create returns a player that is already prepared, which is why start can be
        // called directly below.
        mp = MediaPlayer.create(context, songId);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                log("song prepared");
                songLoaded = true;
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                log("song complete");
                // On completion a new random track for the same map starts at song volume 1.0f
                // rather than the volume first passed in; the mp check skips players that have
                // since been replaced.
                if(!musicMuted)
                {
                    if (mediaPlayer == mp) // ignores completion of a player that has been replaced
                        startSong(currentSong, 1.0f);
                }
                else if (musicMuted)
                {
                    currentSong = -1;
                    songLoaded = false;
                }
            }
        });
        // Example: device volume 10 of 15, vol 1.0 and musicVolumePercent 0.38 give 10/15 × 1.0 ×
        // 0.38 ≈ 0.253 for both channels.
        float volume = getMusicVolume(vol);
        mp.setVolume(volume, volume);
        mp.start();
        songLoaded = true;
    }

    /**
     * Returns 0 when effects are muted, focus is denied or the pool has not finished loading;
     * otherwise returns the SoundPool stream id, which stopSound accepts.
     */
    public int playSoundEffect(int i, float volumePercentage)
    {
        int stream = 0;
        if (!sfxMuted)
        {
            if (!hasFocus)
            {
                int result;
                result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                {
                    hasFocus = true;
                    stream = playEffect(i, volumePercentage);
                }
            } else
                stream = playEffect(i, volumePercentage);
        }
        return stream;
    }

    private int playEffect(int i, float volumePercentage)
    {
        int streamid = 0;
        float vol = getSoundEffectVolume(volumePercentage);
        if(loaded)
            streamid = sp.play(sound[i],vol,vol,1,0,1);
        return streamid;
    }

    /**
     * Read at play time, so a change of device volume affects every effect played afterwards.
     */
    private float getSoundEffectVolume(float vol)
    {
        float volumeF = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolumeF = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float normalizedVolumeF = volumeF / maxVolumeF;
        return normalizedVolumeF * vol * soundEffectVolumePercent;
    }

    private float getMusicVolume(float vol)
    {
        float volumeF = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolumeF = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float normalizedVolumeF = volumeF / maxVolumeF;
        return normalizedVolumeF * vol * musicVolumePercent;
    }

    /**
     * Null checks let this run after the players have already been released; unlike unloadSounds
     * it does not unload each sample first.
     */
    public void killSound()
    {
        loaded = false;
        songLoaded = false;
        if (sp != null)
        {
            sp.autoPause();
            sp.release();
            sp = null;
        }
        if (mp != null)
        {
            try{
                mp.pause();
            } catch(IllegalStateException ise) { log("media player couldn't pause"); }
            mp.release();
            mp = null;
        }
    }

    private void log(String s)
    {
        Logger.getLog().log("SoundSystem", s);
    }
    /**
     * Reapplies volume from the stored currentSongVolume after a settings or device volume change;
     * does nothing until the current song has started.
     */
    public void volumeChange() {
        if(mp != null & songLoaded) {
            float volume = getMusicVolume(currentSongVolume);
            mp.setVolume(volume, volume);
        }
    }

    /**
     * Stores the song multiplier even when no song is playing; volumeChange uses it until the next
     * startSong overwrites it.
     */
    public void changeVolume(float currentSongVolume) {
        this.currentSongVolume = currentSongVolume;
        if(mp != null && songLoaded) {
            float volume = getMusicVolume(currentSongVolume);
            mp.setVolume(volume, volume);
        }
    }

    /**
     * Clears hasFocus without abandoning focus, so the next play call requests focus again.
     */
    public void pauseAll() {
        pause();
        hasFocus = false;
    }

    /**
     * Restarts only the song; effect streams paused by autoPause are not resumed here.
     */
    public void resumeAll() {
        resume();
    }
}
