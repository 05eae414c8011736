/*
 * Binds three views of the dialog_audio_output layout: a container view, the outputs radio group
 * and a close button. Each is found by id once, under a root (bind) or in the view DataBindingUtil
 * inflates.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The views of layout dialog_audio_output that SelectionDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class DialogAudioOutputBinding extends ViewDataBinding {
    public final View container;
    public final RadioGroup rgOutputs;
    public final Button btnClose;

    /**
     * container is kept as a plain View, so callers reach only View methods on it without a cast.
     * A missing id leaves a field null.
     */
    private DialogAudioOutputBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
        rgOutputs = root.findViewById(R.id.rgOutputs);
        btnClose = root.findViewById(R.id.btnClose);
    }

    public static DialogAudioOutputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.dialogAudioOutput, parent, attachToParent);
    }

    public static DialogAudioOutputBinding bind(View root) {
        return new DialogAudioOutputBinding(root);
    }
}
