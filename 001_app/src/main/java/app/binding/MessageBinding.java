/*
 * Binds the title, info and action text views of the message layout. Each is found by id once,
 * either under a root passed to bind or in the view DataBindingUtil inflates.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The views of layout message that InfoDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class MessageBinding extends ViewDataBinding {
    public final TextView tvTitle;
    public final TextView tvInfo;
    public final TextView tvAction;

    private MessageBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvInfo = root.findViewById(R.id.tvInfo);
        tvAction = root.findViewById(R.id.tvAction);
    }

    /**
     * The layout id comes from LayoutIds, not from R. The generic result is cast to MessageBinding
     * at the return.
     */
    public static MessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.message, parent, attachToParent);
    }

    public static MessageBinding bind(View root) {
        return new MessageBinding(root);
    }
}
