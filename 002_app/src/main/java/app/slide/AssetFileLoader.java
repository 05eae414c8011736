/*
 * Loads one asset's files inside an RxJava Single. The subscribe action runs the asset loader and
 * emits the handle it produced, or an empty handle when loading gave nothing.
 */
package app.slide;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import app.asset.AssetHandle;
import app.asset.AssetLoader;
import app.asset.AssetResult;

import com.melrizo.player.vo.Assets;

public class AssetFileLoader extends SlideLoaderBase {

    private final Assets assets;
    private final AssetLoader fileLoader;

    public AssetFileLoader(Assets assets, boolean cacheToDisk){
        this.assets = assets;
        this.fileLoader = new AssetLoader(cacheToDisk);
    }

    @Override
    protected boolean hasUsableFiles() {
        return checkFiles(assets.getFileUsingList());
    }

    private void loadFiles(SingleEmitter emitter) {
        AssetHandle handle;
        AssetResult result = fileLoader.load(assets, emitter, null);
        handle = result == null ? null : result.getHandle();

        // Nothing is emitted once the subscriber has disposed. Otherwise a null result or null
        // handle becomes AssetHandle.empty(), so a successful emission never carries null.
        if (!emitter.isDisposed()){
            if (handle == null){
                handle = AssetHandle.empty();
            }
            emitter.onSuccess(handle);
        }
    }

    @Override
    protected Single createSource() {
        return Single.create(this::loadFiles);
    }
}
