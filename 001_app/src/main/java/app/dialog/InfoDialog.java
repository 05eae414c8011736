/*
 * Message dialog with an optional action button. The message, label and visibility are kept in
 * fields, so update can change them before or after creation. showContent copies them into the
 * views once the binding exists. The action dismisses the dialog, then calls the listener.
 */
package app.dialog;

import app.device.AppPreferences;
import app.wiring.LayoutIds;

import app.binding.MessageBinding;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melrizo.player.App;
import com.melrizo.player.util.ViewUtils;

public class InfoDialog extends BaseDialog<MessageBinding> implements View.OnClickListener {
    private   String        actionLabel, message;
    private   boolean       hideAction;

    public interface ClickListener{
        void onActionClicked();
    }

    private           ClickListener   listener;

    /**
     * Short form: no label and hideAction false, so the action stays visible with its layout text.
     */
    public InfoDialog(Context context, String message) {
        super(context);
        this.message        = message;
    }

    public InfoDialog(Context context, String message,String actionLabel, boolean hideAction) {
        super(context);
        this.message        = message;
        this.actionLabel    = actionLabel;
        this.hideAction     = hideAction;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void update(String message,String actionLabel, boolean hideAction) {
        this.message        = message;
        this.actionLabel    = actionLabel;
        this.hideAction     = hideAction;

        // Before onCreate the binding is null. The new values are then only stored here and shown
        // later by onCreate.
        if(binding != null) showContent();
    }

    @Override protected int getLayoutId() {
        return LayoutIds.message;
    }

    private void showContent(){
        binding.tvInfo.setText(this.message);
        // Once hidden, the action is not made visible again by a later update with hideAction
        // false. That path only sets the click listener and label.
        if(hideAction){
            binding.tvAction.setVisibility(View.GONE);
        }else{
            binding.tvAction.setOnClickListener(this);
            // An empty or null label keeps whatever text the view already has.
            if(!TextUtils.isEmpty(actionLabel))
                binding.tvAction.setText(actionLabel);
        }
    }

    @Override public void onClick(View v) {
        // Dismisses before notifying, so the listener runs with the dialog already closing.
        dismiss();
        if (listener != null) listener.onActionClicked();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences settings = App.getInstance().appPreferences();
        ViewUtils.setTitle(binding.tvTitle, settings.getDialogTitle());
        showContent();
    }
}
