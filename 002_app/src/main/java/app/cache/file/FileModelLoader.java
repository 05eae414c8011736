/*
 * Glide model loader for File models. Each request yields LoadData keyed by an ObjectKey of the
 * file and served by a FileDataFetcher, whatever the width, height and options.
 */
package app.cache.file;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

public class FileModelLoader implements ModelLoader {

  @Override
  public LoadData buildLoadData(Object model, int width, int height, Options options) {
    // Raw-typed entry point; a model that is not a File fails this cast with ClassCastException.
    return buildFileLoadData((File) model, width, height, options);
  }

  @Override
  public boolean handles(Object model) {
    // The same cast applies here. For any File the answer is true because canHandleFile accepts
    // every file.
    return canHandleFile((File) model);
  }

  public LoadData<File> buildFileLoadData(File model, int width, int height, Options options) {
    // ObjectKey compares the File with equals, so equal paths share one cache key.
    return new LoadData<>(new ObjectKey(model), new FileDataFetcher(model));
  }

  public boolean canHandleFile(File model) {
    return true;
  }
}
