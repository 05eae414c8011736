/*
 * Binds the title, the hour field and the two buttons of the hour_update layout to final fields.
 * They are looked up by id once, when bind wraps a root or when inflate builds the view through
 * DataBindingUtil.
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
 * The views of layout hour_update that HourDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class HourBinding extends ViewDataBinding {
    public final TextView tvTitle;
    public final EditText ddHour;
    public final Button viewCancel;
    public final Button viewConfirm;

    private HourBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tvTitle);
        ddHour = root.findViewById(R.id.ddHour);
        viewCancel = root.findViewById(R.id.viewCancel);
        viewConfirm = root.findViewById(R.id.viewConfirm);
    }

    /**
     * With attachToParent true the inflated root is added to parent. The generic result is cast to
     * HourBinding at the return.
     */
    public static HourBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.hour_update, parent, attachToParent);
    }

    public static HourBinding bind(View root) {
        return new HourBinding(root);
    }
}
