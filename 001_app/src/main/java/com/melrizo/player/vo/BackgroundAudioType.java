package com.melrizo.player.vo;

/** A playlist's background audio kinds, by the name in Options.backgroundAudioType. */
public enum BackgroundAudioType {
    MP3("mp3"), URL("url");

    /**
     * Lower-case names, as sent in Options.backgroundAudioType.
     */
    private final String name;

    BackgroundAudioType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
