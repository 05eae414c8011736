/*
 * Binds six views of the interval layout: the two radio buttons viewTimer and rbRealTime, the
 * value field, the title and two buttons. bind finds them by id under a root, and inflate goes
 * through DataBindingUtil with the id from LayoutIds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The views of layout interval that IntervalDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class IntervalBinding extends ViewDataBinding {
    public final TextView tvTitle;
    public final RadioButton viewTimer;
    public final RadioButton rbRealTime;
    public final EditText ddValue;
    public final Button viewConfirm;
    public final Button viewCancel;

    /**
     * No radio group is looked up here, so the two radio buttons are read one by one. Any id not
     * under root leaves its field null.
     */
    private IntervalBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tvTitle);
        viewTimer = root.findViewById(R.id.viewTimer);
        rbRealTime = root.findViewById(R.id.rbRealTime);
        ddValue = root.findViewById(R.id.ddValue);
        viewConfirm = root.findViewById(R.id.viewConfirm);
        viewCancel = root.findViewById(R.id.viewCancel);
    }

    public static IntervalBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.interval, parent, attachToParent);
    }

    public static IntervalBinding bind(View root) {
        return new IntervalBinding(root);
    }
}
