/*
 * Binds the container, the message text view and the negative and positive buttons of the
 * dialog_confirm layout to final fields. They are found by id once, when bind wraps a root or
 * inflate builds one.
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
 * The views of layout dialog_confirm that ConfirmDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class DialogConfirmBinding extends ViewDataBinding {
    public final View container;
    public final TextView tvMessage;
    public final Button btnNegative;
    public final Button btnPositive;

    private DialogConfirmBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
        tvMessage = root.findViewById(R.id.tvMessage);
        btnNegative = root.findViewById(R.id.btnNegative);
        btnPositive = root.findViewById(R.id.btnPositive);
    }

    /**
     * The generic DataBindingUtil result is cast to DialogConfirmBinding at the return, so another
     * binding class for this layout id throws ClassCastException.
     */
    public static DialogConfirmBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.dialogConfirm, parent, attachToParent);
    }

    public static DialogConfirmBinding bind(View root) {
        return new DialogConfirmBinding(root);
    }
}
