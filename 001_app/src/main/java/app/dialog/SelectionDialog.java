/*
 * Lists the audio outputs from AudioOutputManager as radio buttons, with the current output
 * checked. Choosing another output sets it on the manager and closes the dialog. While the window
 * is attached, the dialog listens to the manager and rebuilds the list whenever the set of outputs
 * changes.
 */
package app.dialog;

import app.device.AppPreferences;
import app.wiring.LayoutIds;

import app.databinding.DialogAudioOutputBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.melrizo.player.util.FontUtils;

import app.backgroundmusic.AudioOutput;
import app.backgroundmusic.AudioOutputManager;

public class SelectionDialog extends BaseDialog<DialogAudioOutputBinding> implements AudioOutputManager.AudioOutputListener {

  private final AudioOutputManager provider;
  private final AppPreferences settings;

  public SelectionDialog(Context context, AudioOutputManager provider, AppPreferences settings) {
    super(context);
    this.provider = provider;
    this.settings = settings;
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.dialogAudioOutput;
  }

  /**
   * Registration follows window attach and detach, not start and stop, so change callbacks arrive
   * only while the window exists.
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    provider.addListener(this);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FontUtils.applyFont(binding.container, settings.getFontFamily());
    binding.btnClose.setOnClickListener(this::onCloseClicked);
    populateOptions();
  }

  /**
   * Rebuilds the group from scratch each time and matches the current output by device id. If the
   * current output is null, or no output matches, no button is checked.
   */
  private void populateOptions() {
        final RadioGroup group = binding.rgOutputs;
    group.removeAllViews();
    final AudioOutput activeOutput = provider.getCurrentOutput();
    for (AudioOutput output : provider.getOutputs()) {
            final int id = View.generateViewId();
            final RadioButton radio = new RadioButton(getContext());
      radio.setId(id);
      radio.setText(output.getDisplayName());
      radio.setTag(output);
      group.addView(radio);
      if (activeOutput != null && activeOutput.getDeviceId().equals(output.getDeviceId())) {
        group.check(id);
        radio.requestFocus();
      }
      // Set after the initial check, so only user changes call setOutput and dismiss.
      radio.setOnCheckedChangeListener((buttonView, isChecked) -> onOptionChecked(output, buttonView, isChecked));
    }
  }

  private void onCloseClicked(View view) {
    dismiss();
  }

  /**
   * Unchecking the previously checked radio reports isChecked false and is ignored, so one user
   * choice makes exactly one setOutput call.
   */
  private void onOptionChecked(AudioOutput audioOutput, CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      provider.setOutput(audioOutput);
      dismiss();
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    provider.removeListener(this);
  }

  @Override
  public void onAudioOutputsChanged() {
    populateOptions();
  }
}
