/*
 * Binds six views of the auto_update layout to final fields: a title, the radio group, two text
 * views and the confirm and cancel buttons. bind looks each one up by id under the given root,
 * once, while inflate leaves the inflating and the choice of binding class to DataBindingUtil.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The views of layout auto_update that AutoUpdateDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class AutoUpdateBinding extends ViewDataBinding {
    public final TextView tvTitle;
    public final RadioGroup layoutRadioGroup;
    public final TextView tvAutoType;
    public final TextView tvAutoTime;
    public final Button viewConfirm;
    public final Button viewCancel;

    /**
     * Only bind calls this. findViewById returns null for an id that is not under root, so a field
     * can be null when the layout lacks that view.
     */
    private AutoUpdateBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tvTitle);
        layoutRadioGroup = root.findViewById(R.id.layoutRadioGroup);
        tvAutoType = root.findViewById(R.id.tvAutoType);
        tvAutoTime = root.findViewById(R.id.tvAutoTime);
        viewConfirm = root.findViewById(R.id.viewConfirm);
        viewCancel = root.findViewById(R.id.viewCancel);
    }

    /**
     * The generic result is cast to AutoUpdateBinding at the return, so another binding class for
     * this layout id throws ClassCastException.
     */
    public static AutoUpdateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.auto_update, parent, attachToParent);
    }

    public static AutoUpdateBinding bind(View root) {
        return new AutoUpdateBinding(root);
    }
}
