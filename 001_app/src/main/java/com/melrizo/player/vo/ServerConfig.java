package com.melrizo.player.vo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The REST domains the server offers (DeviceConfig.serverConfig) and its file CDN URL, with the
 * outcome counts of each domain. getDomain picks at random among the domains with the fewest
 * failures since their last success.
 */
public class ServerConfig {
    /** e.g. "https://api1.example.com". */
    public List<String> domains;
    public String fileCdnURL;

    /** Per domain: failures since the last success, successes, attempts. Not part of the JSON. */
    private final transient Map<String, int[]> counts = new ConcurrentHashMap<>();

    private int[] countsOf(String domain) {
        // Creates zeroed slots on first use, so a domain never seen counts as 0 failures and is a
        // candidate.
        return counts.computeIfAbsent(domain, d -> new int[3]);
    }

    /** A domain, or null when the config names none. */
    public String getDomain(SecureRandom random) {
        if (domains == null || domains.isEmpty()) return null;
        int fewest = Integer.MAX_VALUE;
        // First pass finds the lowest failure streak; e.g. streaks 2, 0, 0 give fewest = 0.
        for (String domain : domains) fewest = Math.min(fewest, countsOf(domain)[0]);
        List<String> candidates = new ArrayList<>();
        for (String domain : domains) {
            // Second pass keeps every domain at that streak, here the last two, each picked with
            // equal chance.
            if (countsOf(domain)[0] == fewest) candidates.add(domain);
        }
        return candidates.get(random.nextInt(candidates.size()));
    }

    /** The first domain, in config order, that is not blocked; null when none is left. */
    public String getNextDomain(List<String> blockedDomains) {
        if (domains == null) return null;
        for (String domain : domains) {
            // Matches by string equality; failure counts play no part in this order.
            if (!blockedDomains.contains(domain)) return domain;
        }
        return null;
    }

    public void increaseFailed(String domain) {
        countsOf(domain)[0]++;
    }

    public void increaseSuccess(String domain) {
        int[] c = countsOf(domain);
        // A success clears the streak, putting the domain back among the candidates.
        c[0] = 0;
        c[1]++;
    }

    public void increaseTotal(String domain) {
        countsOf(domain)[2]++;
    }

    /** Takes the domains and CDN URL of the config; the counts are kept. */
    public void populateConfig(DeviceConfig config) {
        ServerConfig offered = config.serverConfig;
        // A config with no serverConfig clears the domains and CDN URL, so getDomain then returns
        // null.
        domains = offered != null ? offered.domains : null;
        fileCdnURL = offered != null ? offered.fileCdnURL : null;
    }
}
