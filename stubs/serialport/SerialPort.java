// Stand-in for a serial (RS232 / USB-serial) port: this host has none. It opens a port by name,
// records every write and keeps the bytes for whoever looks (sent(name)); opening a port with no
// name fails as a missing device would.
package serialport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SerialPort {
    private static final Map<String, ByteArrayOutputStream> SENT = new HashMap<>();

    private final String name;
    private final int baudRate;
    private boolean open = true;

    private SerialPort(String name, int baudRate) {
        this.name = name;
        this.baudRate = baudRate;
    }

    public static synchronized SerialPort open(String name, int baudRate) throws IOException {
        if (name == null || name.isEmpty()) throw new IOException("No such serial port: " + name);
        SENT.putIfAbsent(name, new ByteArrayOutputStream());
        return new SerialPort(name, baudRate);
    }

    public String getName() {
        return name;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public boolean isOpen() {
        return open;
    }

    public void write(byte[] data) throws IOException {
        if (!open) throw new IOException("Serial port closed: " + name);
        synchronized (SerialPort.class) {
            SENT.get(name).write(data, 0, data.length);
        }
    }

    public void close() {
        open = false;
    }

    /** Everything written to the named port so far. */
    public static synchronized byte[] sent(String name) {
        ByteArrayOutputStream out = SENT.get(name);
        return out != null ? out.toByteArray() : new byte[0];
    }

    public static synchronized void clearSent() {
        SENT.clear();
    }
}
