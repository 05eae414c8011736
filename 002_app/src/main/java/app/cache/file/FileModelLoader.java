package app.cache.file;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

/**
 * Adapts File models to Glide's loader contract; every file is accepted and served by a
 * FileDataFetcher.
 */
public class FileModelLoader implements ModelLoader<File, File> {

  @Override
  public LoadData<File> buildLoadData(
      @NonNull File model, int width, int height, @NonNull Options options) {
    return buildFileLoadData(model, width, height, options);
  }

  @Override
  public boolean handles(@NonNull File model) {
    return canHandleFile(model);
  }

  public LoadData<File> buildFileLoadData(File model, int width, int height, Options options) {
    return new LoadData<>(new ObjectKey(model), new FileDataFetcher(model));
  }

  public boolean canHandleFile(File model) {
    // No check on existence or readability; any File is accepted.
    return true;
  }
}
