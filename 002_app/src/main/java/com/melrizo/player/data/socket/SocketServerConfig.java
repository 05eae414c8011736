package com.melrizo.player.data.socket;

import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.WSServer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The socket servers the server offers (DeviceConfig.wsServers), with the outcome counts of each.
 * generateWsServer picks among the servers with the fewest failures since their last success, at
 * random by weight.
 */
public class SocketServerConfig {
    private List<WSServer> servers;

    /** Per server URL: failures since the last success, successes, attempts. */
    private final Map<String, int[]> counts = new HashMap<>();

    private int[] countsOf(String url) {
        // A URL seen for the first time starts with all three counts at zero. Servers with the
        // same URL share their counts.
        return counts.computeIfAbsent(url, u -> new int[3]);
    }

    /** A server, or null when the config names none. */
    public WSServer generateWsServer(SecureRandom random) {
        if (servers == null || servers.isEmpty()) return null;
        int fewest = Integer.MAX_VALUE;
        // This finds the fewest failures since the last success among the configured servers.
        for (WSServer server : servers) fewest = Math.min(fewest, countsOf(server.url)[0]);
        List<WSServer> candidates = new ArrayList<>();
        int totalWeight = 0;
        for (WSServer server : servers) {
            if (countsOf(server.url)[0] == fewest) {
                candidates.add(server);
                // A negative weight counts as zero.
                totalWeight += Math.max(server.weight, 0);
            }
        }
        // Servers without a positive weight are only picked when no candidate has one.
        if (totalWeight == 0) return candidates.get(random.nextInt(candidates.size()));
        // Example: candidate weights 3 and 1 give a total of 4. A pick of 0 to 2 returns the first
        // server and a pick of 3 returns the second.
        int pick = random.nextInt(totalWeight);
        for (WSServer server : candidates) {
            pick -= Math.max(server.weight, 0);
            if (pick < 0) return server;
        }
        return candidates.get(candidates.size() - 1);
    }

    public void increaseFailed(String url) {
        countsOf(url)[0]++;
    }

    public void increaseSuccess(String url) {
        int[] serverCounts = countsOf(url);
        // A success clears the failure streak, so the server rejoins the least-failed group.
        serverCounts[0] = 0;
        serverCounts[1]++;
    }

    public void increaseTotal(String url) {
        countsOf(url)[2]++;
    }

    /** Takes the servers of the config; the counts are kept. */
    public void populateConfig(DeviceConfig config) {
        // A config without servers makes generateWsServer return null.
        servers = config.wsServers;
    }
}
