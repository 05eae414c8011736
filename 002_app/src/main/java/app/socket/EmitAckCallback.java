package app.socket;

import M5.s_2;

/**
 * Bridges a socket acknowledgement to a pending emitter, failing it if no ack arrives within the
 * timeout.
 */
class EmitAckCallback extends m6.b_2 {
  final String event;
  final s_2 emitter;
  final DeviceSocketClient client;

  EmitAckCallback(DeviceSocketClient client, long timeout, String event, s_2 emitter) {
    super(timeout);
    this.client = client;
    this.event = event;
    this.emitter = emitter;
  }

  @Override
  public void c(Object... args) {
    emitter.b(args);
  }

  @Override
  public void d() {
    // Timeout surfaces as an error on the request rather than leaving it pending.
    emitter.onError(new Exception("Emit timeout"));
  }
}
