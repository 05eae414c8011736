/*
 * Gathers one snapshot for the info display: read asks the supplier for the current device once,
 * passes that same device to the status and config sources, and pairs the result with the clock's
 * time.
 */
package source;

import com.melrizo.player.vo.Device;

import core.CoreDependencies;

import java.util.function.Supplier;

/**
 * Reads what the device's info display shows from the current device: its name, state, the
 * time and its settings.
 */
public class DisplaySource {
    private final Supplier<Device> device;
    private final StatusSource status;
    private final ClockSource clock;
    private final ConfigSource config;

    public DisplaySource(CoreDependencies coreDependencies, Supplier<Device> device, StatusSource status,
                         ClockSource clock, ConfigSource config) {
        this.device = device;
        this.status = status;
        this.clock = clock;
        this.config = config;
    }

    public Info read() {
        // Reading the device once keeps the name, status and config consistent even if the
        // supplier would return a newer device partway through; a null device gives a null name.
        Device current = device.get();
        return new Info(current != null ? current.deviceName : null, status.status(current), clock.now(),
                config.config(current));
    }

    public static class Info {
        public final String deviceName;
        public final String status;
        public final long time;
        public final String config;

        public Info(String deviceName, String status, long time, String config) {
            this.deviceName = deviceName;
            this.status = status;
            this.time = time;
            this.config = config;
        }
    }
}
