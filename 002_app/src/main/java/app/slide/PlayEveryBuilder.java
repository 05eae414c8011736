package app.slide;

import com.melrizo.player.data.SlideGroup;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Playlists;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups slides by their playlist item uid (SlideGroup per uid, in play order). The slide order is
 * kept; mergeSlides gives null when there is nothing to merge, and the caller keeps its list.
 */
public class PlayEveryBuilder {

    public static class PlayEveryResult {
        public final List slides;
        public final Map map;

        PlayEveryResult(List slides, Map map) {
            this.slides = slides;
            this.map = map;
        }
    }

    private final DisplayData displayData;
    private final Playlists playlist;

    public PlayEveryBuilder(DisplayData displayData, Playlists playlist) {
        this.displayData = displayData;
        this.playlist = playlist;
    }

    /**
     * Slides with no asset or no uid stay in the list but join no group. LinkedHashMap keeps each
     * uid's first appearance. Example: A(u1), B(u2), C(u1) gives {u1: [A, C], u2: [B]}.
     */
    public PlayEveryResult build(List slides) {
        Map<String, List<SlideData>> byUid = new LinkedHashMap<>();
        for (SlideData slide : (List<SlideData>) slides) {
            String uid = slide.asset != null ? slide.asset.uid : null;
            if (uid != null) {
                byUid.computeIfAbsent(uid, k -> new ArrayList<>()).add(slide);
            }
        }
        Map<String, SlideGroup> map = new LinkedHashMap<>();
        for (Map.Entry<String, List<SlideData>> entry : byUid.entrySet()) {
            map.put(entry.getKey(), new SlideGroup(entry.getValue(), null));
        }
        // This is a copy, so the caller's list is left untouched.
        return new PlayEveryResult(new ArrayList(slides), map);
    }

    public static List mergeSlides(Map map, List slides) {
        // Gives null for a null or empty map, otherwise the given list unchanged.
        return map == null || map.isEmpty() ? null : slides;
    }
}
