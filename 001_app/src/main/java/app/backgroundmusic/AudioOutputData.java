/*
 * Holds one snapshot of the audio outputs: the list, which one is current, and whether HDMI and a
 * wired device were seen. switchOutput records the new current output and then activates it
 * through the AudioManager, and selectOutputById finds an output by device id and switches to it.
 */
package app.backgroundmusic;

import android.media.AudioManager;
import android.text.TextUtils;

import java.util.List;

public class AudioOutputData {
    
    /**
     * This flag and wiredHeadsetConnected are read only by toString.
     */
    private final boolean hdmiConnected;
    
    private final boolean wiredHeadsetConnected;
    
    private final List<AudioOutput> outputList;
    /**
     * Not final, because switchOutput changes it after the snapshot is built.
     */
    private AudioOutput currentOutput;
    
    public AudioOutputData(boolean hdmiConnected, boolean wiredHeadsetConnected,
                           List<AudioOutput> outputList, AudioOutput currentOutput) {
        this.hdmiConnected = hdmiConnected;
        this.wiredHeadsetConnected = wiredHeadsetConnected;
        this.outputList = outputList;
        this.currentOutput = currentOutput;
    }
    
    public List<AudioOutput> getOutputs() {
        return outputList;
    }
    
    public AudioOutput getCurrentOutput() {
        return currentOutput;
    }
    
    public void switchOutput(AudioManager audioManager, AudioOutput audioOutput) {
        // Any output is accepted here, including one that is not in the list.
        this.currentOutput = audioOutput;
        audioOutput.activate(audioManager);
    }
    
    /**
     * Matches by device id. An empty or already-current id does nothing; an
     * unknown id keeps the default choice.
     */
    public void selectOutputById(AudioManager audioManager, String outputId) {
        if (TextUtils.isEmpty(outputId) || outputId.equals(currentOutput.getDeviceId())) {
            return;
        }
        // The first output with an equal id is switched to, and the search stops there.
        for (AudioOutput output : outputList) {
            if (outputId.equals(output.getDeviceId())) {
                switchOutput(audioManager, output);
                break;
            }
        }
    }
    
    @Override
    public String toString() {
        return "AudioOutputData{" +
                "isHdmi=" + hdmiConnected +
                ", hasWiredHeadset=" + wiredHeadsetConnected +
                ", audioOutputList=" + outputList +
                ", currentAudioOutput=" + currentOutput +
                '}';
    }
}
