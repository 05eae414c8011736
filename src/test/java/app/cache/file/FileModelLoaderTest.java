/*
 * Checks, with plain JUnit and no Android runtime, that FileModelLoader handles a File and gives
 * Glide a LoadData for it. That LoadData is keyed by an ObjectKey of the file and fetched through
 * FileDataFetcher. The fetcher must then hand back the same File object and report it as local
 * data.
 */
package app.cache.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

public class FileModelLoaderTest {
  private final File file = new File("cache/asset.png");

  @Test
  public void loaderKeysAnyFileByItselfAndServesItThroughAFileFetcher() {
    FileModelLoader loader = new FileModelLoader();
    // Width, height and options are arbitrary; the asserted key depends only on the file.
    ModelLoader.LoadData<File> data = loader.buildLoadData(file, 10, 20, new Options());
    assertTrue(loader.handles(file));
    assertEquals(new ObjectKey(file), data.sourceKey);
    assertTrue(data.fetcher instanceof FileDataFetcher);
  }

  @Test
  public void fetcherHandsTheFileItselfFromLocalStorage() {
    FileDataFetcher fetcher = new FileDataFetcher(file);
    AtomicReference<File> got = new AtomicReference<>();
    fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<File>() {
      @Override public void onDataReady(File data) { got.set(data); }
      // Fails the test from inside the callback if the fetcher reports a failure.
      @Override public void onLoadFailed(Exception e) { throw new AssertionError(e); }
    });
    // assertSame: the callback must receive the very File instance given to the fetcher.
    assertSame(file, got.get());
    assertEquals(DataSource.LOCAL, fetcher.getDataSource());
  }
}
