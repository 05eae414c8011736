/*
 * A SimpleDataFetcher for File models that only passes the file to the superclass.
 */
package app.cache.file;

import app.load.fetcher.SimpleDataFetcher;

import java.io.File;

public class FileDataFetcher extends SimpleDataFetcher {
  public FileDataFetcher(File model) {
    super(model);
  }
}
