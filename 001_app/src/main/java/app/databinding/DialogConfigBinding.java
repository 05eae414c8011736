/*
 * Binds the dialog_config layout: a container, the config radio group, its five radio buttons and
 * a close button, all found by id once. bind wraps an existing root, while inflate asks
 * DataBindingUtil for the binding of LayoutIds.dialogConfig.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The views of layout dialog_config that ConfigDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class DialogConfigBinding extends ViewDataBinding {
    public final View container;
    public final RadioButton rbProduction;
    public final RadioButton rbDevelop;
    public final RadioButton rbBeta;
    public final RadioButton rbQa;
    public final RadioButton rbSandbox;
    public final RadioGroup rgConfig;
    public final Button btnClose;

    /**
     * Each of the eight lookups searches under root. An id missing there leaves its field null,
     * and the fields stay fixed after construction.
     */
    private DialogConfigBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
        rbProduction = root.findViewById(R.id.rbProduction);
        rbDevelop = root.findViewById(R.id.rbDevelop);
        rbBeta = root.findViewById(R.id.rbBeta);
        rbQa = root.findViewById(R.id.rbQa);
        rbSandbox = root.findViewById(R.id.rbSandbox);
        rgConfig = root.findViewById(R.id.rgConfig);
        btnClose = root.findViewById(R.id.btnClose);
    }

    /**
     * With attachToParent true the new root joins parent. The result is cast to
     * DialogConfigBinding at the return.
     */
    public static DialogConfigBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.dialogConfig, parent, attachToParent);
    }

    public static DialogConfigBinding bind(View root) {
        return new DialogConfigBinding(root);
    }
}
