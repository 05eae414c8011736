/*
 * Bridges a Socket.IO acknowledgement to an RxJava Single. The server's reply arguments complete
 * it, and no reply within the timeout fails it with "Emit timeout".
 */
package app.socket;

import io.reactivex.SingleEmitter;
import io.socket.client.AckWithTimeout;

class EmitAckCallback extends AckWithTimeout {
  final String event;
  final SingleEmitter<Object[]> emitter;
  final DeviceSocketClient client;

  EmitAckCallback(DeviceSocketClient client, long timeout, String event, SingleEmitter<Object[]> emitter) {
    super(timeout);
    this.client = client;
    this.event = event;
    this.emitter = emitter;
  }

  @Override
  public void onSuccess(Object... args) {
    emitter.onSuccess(args);
  }

  @Override
  public void onTimeout() {
    emitter.onError(new Exception("Emit timeout"));
  }
}
