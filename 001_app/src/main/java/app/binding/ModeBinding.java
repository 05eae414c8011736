/*
 * Binds five views of the player_mode layout to final fields: the mode radio group, its two radio
 * buttons, the title and a cancel button. They are looked up once by id in bind, or via
 * DataBindingUtil in inflate.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The views of layout player_mode that ModeDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class ModeBinding extends ViewDataBinding {
    public final TextView tvTitle;
    public final RadioGroup rgMode;
    public final RadioButton rbStandard;
    public final RadioButton rbExperimental;
    public final Button viewCancel;

    /**
     * Only bind calls this. An id missing under root leaves its field null.
     */
    private ModeBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tvTitle);
        rgMode = root.findViewById(R.id.rgMode);
        rbStandard = root.findViewById(R.id.rbStandard);
        // The field name and the id differ here: rbExperimental is found under R.id.experimental,
        // so search the layout for that id.
        rbExperimental = root.findViewById(R.id.experimental);
        viewCancel = root.findViewById(R.id.viewCancel);
    }

    public static ModeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.player_mode, parent, attachToParent);
    }

    public static ModeBinding bind(View root) {
        return new ModeBinding(root);
    }
}
