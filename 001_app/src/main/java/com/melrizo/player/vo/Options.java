package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.List;

/** A playlist's options: targeting, orientation, background audio and per-item metadata. */
public class Options implements Serializable {
    public ApplyToData applyToData;
    public String orientation;
    /** "mp3" (a file, backgroundAudioAWSS3ID in bucket) or "url" (backgroundAudio). */
    public String backgroundAudioType;
    public String backgroundAudio;
    public String backgroundAudioAWSS3ID;
    public String bucket;
    public List<PlaylistMetaData> metaData;

    public boolean isBgMp3() {
        // A file source needs the "mp3" type, in any case, and a non-empty file id; "url" audio
        // never counts.
        return "mp3".equalsIgnoreCase(backgroundAudioType)
                && backgroundAudioAWSS3ID != null && !backgroundAudioAWSS3ID.isEmpty();
    }

    /** The metadata for an item uid, or null. */
    public PlaylistMetaData findMetaData(String uid) {
        // No metadata list or no uid gives null rather than an exception.
        if (metaData == null || uid == null) return null;
        for (PlaylistMetaData meta : metaData) {
            // The first entry with a matching uid wins; null entries are skipped.
            if (meta != null && uid.equals(meta.uid)) return meta;
        }
        return null;
    }
}
