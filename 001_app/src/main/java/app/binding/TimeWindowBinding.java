/*
 * Binds the title, the value field ddVal and two buttons of the time_window layout to final
 * fields. bind looks them up by id under a root, and inflate builds the view through
 * DataBindingUtil with LayoutIds.time_window.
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
 * The views of layout time_window that DelayDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class TimeWindowBinding extends ViewDataBinding {
    public final TextView tvTitle;
    public final EditText ddVal;
    public final Button viewCancel;
    public final Button viewConfirm;

    private TimeWindowBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tvTitle);
        ddVal = root.findViewById(R.id.ddVal);
        viewCancel = root.findViewById(R.id.viewCancel);
        viewConfirm = root.findViewById(R.id.viewConfirm);
    }

    /**
     * When attachToParent is false the new root is not added to parent. The generic result is cast
     * to TimeWindowBinding at the return.
     */
    public static TimeWindowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.time_window, parent, attachToParent);
    }

    public static TimeWindowBinding bind(View root) {
        return new TimeWindowBinding(root);
    }
}
