/*
 * Binds the views of dialog_storage: a container, the external storage switch, a path area with
 * its text view, the storage list and a cancel button. bind looks each up by id once under a root,
 * and inflate goes through DataBindingUtil with LayoutIds.dialogStorage.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.wiring.LayoutIds;

import com.melrizo.player.R;

/**
 * The views of layout dialog_storage that StorageDialog reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class DialogStorageBinding extends ViewDataBinding {
    public final View container;
    public final Switch swExternalStorage;
    /**
     * layoutPath, like container, is typed only as View, so just View methods reach it without a
     * cast.
     */
    public final View layoutPath;
    public final TextView tvPath;
    public final ListView lvStorage;
    public final Button btnCancel;

    /**
     * An id missing under root leaves its field null.
     */
    private DialogStorageBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
        swExternalStorage = root.findViewById(R.id.swExternalStorage);
        layoutPath = root.findViewById(R.id.layoutPath);
        tvPath = root.findViewById(R.id.tvPath);
        lvStorage = root.findViewById(R.id.lvStorage);
        btnCancel = root.findViewById(R.id.btnCancel);
    }

    public static DialogStorageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, LayoutIds.dialogStorage, parent, attachToParent);
    }

    public static DialogStorageBinding bind(View root) {
        return new DialogStorageBinding(root);
    }
}
