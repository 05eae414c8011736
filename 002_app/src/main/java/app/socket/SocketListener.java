/*
 * Receives connection, asset and device-change events. The boolean command methods return true to
 * claim a command and reply through the given callback.
 */
package app.socket;

import com.melrizo.player.vo.ComConnection;

import java.util.List;

public interface SocketListener {
    void onConnected();

    void onDisconnected();

    void onAssetChanged(String assetId);

    void onDeviceChanged();

    boolean onRs232Command(ComConnection externalCom, List<String> data, ResultCallback<Boolean> callback);

    boolean onHdmiCecChanged(boolean on);

    boolean onRefreshApp(ResultCallback<String> callback);
}
