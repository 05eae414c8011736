package app.cache.file;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;

/**
 * Fetcher that hands the File itself to the callback as its data (as Glide's package-private
 * UnitModelLoader.UnitFetcher does).
 */
public class FileDataFetcher implements DataFetcher<File> {
  private final File model;

  public FileDataFetcher(File model) {
    this.model = model;
  }

  @Override
  public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super File> callback) {
    callback.onDataReady(model);
  }

  @Override
  public void cleanup() {
    // Nothing was opened.
  }

  @Override
  public void cancel() {
    // The data is ready at once, so there is nothing to cancel.
  }

  @NonNull
  @Override
  public Class<File> getDataClass() {
    return File.class;
  }

  @NonNull
  @Override
  public DataSource getDataSource() {
    return DataSource.LOCAL;
  }
}
