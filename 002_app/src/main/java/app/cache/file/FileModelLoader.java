package app.cache.file;

import app.load.LoadOptions;
import app.load.ModelLoader;

import app.load.data.LoadData;

import java.io.File;

/**
 * Adapts File models to the generic loader contract; every file is accepted and served by a
 * FileDataFetcher.
 */
public class FileModelLoader implements ModelLoader {

  @Override
  public LoadData buildLoadData(Object model, int width, int height, LoadOptions options) {
    // The cast throws ClassCastException if the model is not a File, so only register this loader
    // for File models.
    return buildFileLoadData((File) model, width, height, options);
  }

  @Override
  public boolean handles(Object model, LoadOptions options) {
    // Same cast as above: a non-File model fails here instead of returning false.
    return canHandleFile((File) model, options);
  }

  public LoadData buildFileLoadData(File model, int width, int height, LoadOptions options) {
    return new FileDataFetcher(model);
  }

  public boolean canHandleFile(File model, LoadOptions options) {
    // No check on existence or readability; any File is accepted.
    return true;
  }
}
