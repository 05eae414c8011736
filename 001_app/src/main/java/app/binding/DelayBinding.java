/*
 * Binds five views of the delay layout to final fields: the title, two text fields and two
 * buttons. They are found by id once, either under a given root (bind) or through DataBindingUtil
 * (inflate).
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
 * The views of layout delay that ScheduleDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class DelayBinding extends ViewDataBinding {
    public final TextView tvTitle;
    public final EditText ddDuration;
    public final EditText ddInterval;
    public final Button viewCancel;
    public final Button viewConfirm;

    /**
     * The lookups run once here, so later changes to the view tree are not seen. findViewById
     * yields null for an id missing under root.
     */
    private DelayBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tvTitle);
        ddDuration = root.findViewById(R.id.ddDuration);
        ddInterval = root.findViewById(R.id.ddInterval);
        viewCancel = root.findViewById(R.id.viewCancel);
        viewConfirm = root.findViewById(R.id.viewConfirm);
    }

    public static DelayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.delay, parent, attachToParent);
    }

    public static DelayBinding bind(View root) {
        return new DelayBinding(root);
    }
}
