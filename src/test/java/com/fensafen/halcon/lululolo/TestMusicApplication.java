package com.fensafen.halcon.lululolo;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric uses this in place of MusicApplication (the "Test" prefix): the host tells
 * ShadowMediaPlayer the sounds' lengths first, so MediaPlayer.create returns players.
 */
public class TestMusicApplication extends MusicApplication {
    @Override
    public void onCreate() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
        super.onCreate();
    }
}
