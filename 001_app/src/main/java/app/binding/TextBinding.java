/*
 * Binds the title, the text field ddText and the cancel and confirm buttons of the text_input
 * layout to final fields. They are found by id once, through bind for an existing root or inflate
 * for a new one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The views of layout text_input that TextInputDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class TextBinding extends ViewDataBinding {
    public final TextView tvTitle;
    public final EditText ddText;
    public final Button viewCancel;
    public final Button viewConfirm;

    /**
     * Reached only from bind. findViewById returns null for any id not under root, and the fields
     * are never refreshed afterwards.
     */
    private TextBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tvTitle);
        ddText = root.findViewById(R.id.ddText);
        viewCancel = root.findViewById(R.id.viewCancel);
        viewConfirm = root.findViewById(R.id.viewConfirm);
    }

    public static TextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.text_input, parent, attachToParent);
    }

    public static TextBinding bind(View root) {
        return new TextBinding(root);
    }
}
