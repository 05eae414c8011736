package app.load.fetcher;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

/**
 * Fetcher whose data is the model itself, handed to the callback at once (as Glide's
 * package-private UnitModelLoader.UnitFetcher does).
 */
public class SimpleDataFetcher<T> implements DataFetcher<T> {
  /**
   * The model is also the data, so it must not be null: getDataClass calls getClass on it.
   */
  private final T model;

  public SimpleDataFetcher(T model) {
    this.model = model;
  }

  @Override
  public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super T> callback) {
    // The data is delivered on the calling thread before loadData returns.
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
  @SuppressWarnings("unchecked")
  public Class<T> getDataClass() {
    // This is the model's runtime class, which may be a subclass of T.
    return (Class<T>) model.getClass();
  }

  @NonNull
  @Override
  public DataSource getDataSource() {
    return DataSource.LOCAL;
  }
}
