/*
 * Binds the views of the dialog_host layout: a container, the mode radio group with four radio
 * buttons, an addresses text view, an auto sync checkbox, a hosts radio group and a close button.
 * bind looks each up by id once under a root, and inflate goes through DataBindingUtil.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The views of layout dialog_host that HostDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class DialogHostBinding extends ViewDataBinding {
    public final View container;
    public final RadioGroup rgMode;
    /**
     * From here to rbOff the field names drop the Host of their ids (rbAuto is R.id.rbHostAuto),
     * so search the layout for the longer id.
     */
    public final RadioButton rbAuto;
    public final RadioButton rbList;
    public final RadioButton rbIp;
    public final RadioButton rbOff;
    public final TextView tvAddresses;
    public final CheckBox cbAutoSync;
    public final RadioGroup rgHosts;
    public final Button btnClose;

    /**
     * Ten lookups run under root. Any id missing there leaves its field null.
     */
    private DialogHostBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
        rgMode = root.findViewById(R.id.rgMode);
        rbAuto = root.findViewById(R.id.rbHostAuto);
        rbList = root.findViewById(R.id.rbHostList);
        rbIp = root.findViewById(R.id.rbHostIp);
        rbOff = root.findViewById(R.id.rbHostOff);
        tvAddresses = root.findViewById(R.id.tvAddresses);
        cbAutoSync = root.findViewById(R.id.cbAutoSync);
        rgHosts = root.findViewById(R.id.rgHosts);
        btnClose = root.findViewById(R.id.btnClose);
    }

    public static DialogHostBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.dialogHost, parent, attachToParent);
    }

    public static DialogHostBinding bind(View root) {
        return new DialogHostBinding(root);
    }
}
