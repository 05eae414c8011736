package com.melrizo.player.util;

/**
 * The application's download manager (AppWiring.setDownloadManager); no part reads it yet.
 */
public class DownloadManager {
}
