package com.melrizo.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Node stand-in content server (stubs/server/server.js, REST and socket.io on /ws) in a child
 * process, on the given port (0: a free one) with the given data folder, its output kept as its log.
 */
public class StandIn implements Closeable {
    /**
     * The port the server reports it listens on, which differs from the one asked for when 0 was
     * passed.
     */
    public final int port;
    private final Process process;
    private final StringBuffer log = new StringBuffer();

    public StandIn(File data, int port, boolean socket) throws IOException {
        // Error output is merged into standard output, so a startup failure becomes the first line
        // and shows in the exception.
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true);
        builder.environment().put("PORT", String.valueOf(port));
        builder.environment().put("DATA", data.getAbsolutePath());
        builder.environment().put("SOCKET", socket ? "on" : "off");
        process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the server prints its first line; null if the process ends first, which
        // String.valueOf turns into "null" so the match simply fails.
        String first = out.readLine();
        Matcher m = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(String.valueOf(first));
        if (!m.find()) throw new IOException("stand-in did not start: " + first);
        this.port = Integer.parseInt(m.group(1));
        // Later output is drained on a daemon thread so a full pipe cannot stall the child and the
        // thread never keeps the JVM alive.
        Thread reader = new Thread(() -> out.lines().forEach(line -> log.append(line).append('\n')));
        reader.setDaemon(true);
        reader.start();
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public String log() {
        return log.toString();
    }

    /** POSTs a JSON body and answers the response body. */
    public String post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream body = c.getOutputStream()) {
                body.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Statuses of 400 and up answer their body through the error stream, since
            // getInputStream throws for them.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Rethrown unchecked so post can serve as the Supplier in postAsync.
            throw new UncheckedIOException(e);
        }
    }

    /** The same POST on another thread, so the main looper can turn while the server waits for acks. */
    public CompletableFuture<String> postAsync(String path, String json) {
        return CompletableFuture.supplyAsync(() -> post(path, json));
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Turns the main looper (in step with real time) until the condition holds, for at most the given seconds. */
    public static void await(int seconds, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each turn, so a condition that already holds returns at
        // once; the long multiplication keeps large second counts from overflowing.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean()
                && System.currentTimeMillis() < end; ) {
            // Robolectric's clock moves 50 ms and the sleep lets real threads (server, async
            // posts) move the same 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last check after the deadline fails the test if the condition still does not hold.
        assertTrue(condition.getAsBoolean());
    }
}
