/*
 * Binds the container, the input field etInput and the cancel and confirm buttons of dialog_input
 * to final fields. They are found by id once, either under a root given to bind or in the view
 * DataBindingUtil inflates.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The views of layout dialog_input that InputDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class DialogInputBinding extends ViewDataBinding {
    public final View container;
    public final EditText etInput;
    public final Button btnCancel;
    public final Button btnConfirm;

    /**
     * Only bind calls this. findViewById gives null for an id not under root, and the fields are
     * not refreshed later.
     */
    private DialogInputBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
        etInput = root.findViewById(R.id.etInput);
        btnCancel = root.findViewById(R.id.btnCancel);
        btnConfirm = root.findViewById(R.id.btnConfirm);
    }

    public static DialogInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.dialogInput, parent, attachToParent);
    }

    public static DialogInputBinding bind(View root) {
        return new DialogInputBinding(root);
    }
}
