/*
 * Carries one step of slide-loading progress: the asset position and count, byte progress, a
 * snapshot of the slides so far, and a state code. Each constructor fills the values it does not
 * take with defaults: index 0, count -1, progress 1, and byte fields -1.
 */
package app.slide;

public class SlideProgressEvent {

    public final int index;
    public final int count;
    public final float progress;
    public final long bytesDone;
    public final long totalBytes;
    public final DisplaySlideData data;

    /**
     * 0 comes from the no-argument constructor and 1 from byte progress. The loaders shown pass 2
     * when an asset finishes loading and 3 when background music completes.
     */
    public final int state;

    public SlideProgressEvent() {
        index = 0;
        count = -1;
        progress = 1f;
        bytesDone = -1;
        totalBytes = -1;
        data = null;
        state = 0;
    }

    public SlideProgressEvent(DisplaySlideData data, int state) {
        index = 0;
        count = -1;
        progress = 1f;
        bytesDone = -1;
        totalBytes = -1;
        this.data = data;
        this.state = state;
    }


    public SlideProgressEvent(int index, int count, DisplaySlideData data, int state) {
        this.index = index;
        this.count = count;
        progress = 1f;
        bytesDone = -1;
        totalBytes = -1;
        this.data = data;
        this.state = state;
    }

    /**
     * Byte progress always gets state 1. index is the asset's place in the load (the assets done
     * before it), count the number of assets.
     */
    public SlideProgressEvent(int index, int count, float progress, long bytesDone, long totalBytes, DisplaySlideData data) {
        this.index = index;
        this.count = count;
        this.progress = progress;
        this.bytesDone = bytesDone;
        this.totalBytes = totalBytes;
        this.data = data;
        this.state = 1;
    }
}
