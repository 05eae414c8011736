/*
 * Binds a container, a title text view and positive and negative buttons of dialog_message to
 * final fields. bind finds them by id once under a root, while inflate builds the view through
 * DataBindingUtil.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The views of layout dialog_message that MessageDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class DialogMessageBinding extends ViewDataBinding {
    public final View container;
    public final TextView tvTitle;
    public final Button btnPositive;
    public final Button btnNegative;

    private DialogMessageBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
        tvTitle = root.findViewById(R.id.tvTitle);
        btnPositive = root.findViewById(R.id.btnPositive);
        btnNegative = root.findViewById(R.id.btnNegative);
    }

    /**
     * The layout id is LayoutIds.dialogMessage. With attachToParent true the root is added to
     * parent, and the generic result is cast to DialogMessageBinding at the return.
     */
    public static DialogMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.dialogMessage, parent, attachToParent);
    }

    public static DialogMessageBinding bind(View root) {
        return new DialogMessageBinding(root);
    }
}
