/*
 * Inflates the video fragment layout and keeps its root and the FrameLayout with id
 * video_container, which is looked up once at construction.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The video fragment's layout (LayoutIds.videoFragmentLayout): the container the video view is
 * added to.
 */
public class VideoFragmentBinding {

    public final FrameLayout videoContainer;
    private final View root;

    private VideoFragmentBinding(View root) {
        this.root = root;
        // findViewById returns null when the layout has no such id, and videoContainer would then
        // be null.
        this.videoContainer = root.findViewById(R.id.video_container);
    }

    public static VideoFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, LayoutInflater returns the parent rather than the inflated
        // view, so root and the container lookup then refer to the parent.
        return new VideoFragmentBinding(inflater.inflate(LayoutIds.videoFragmentLayout, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }
}
