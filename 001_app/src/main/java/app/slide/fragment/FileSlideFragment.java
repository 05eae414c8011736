/*
 * Base for slides backed by a file, adding a low-memory check that shows a toast when MemoryUtils
 * reports available memory below 1024.
 */
package app.slide.fragment;

import app.wiring.StringIds;

import android.content.Context;

import com.melrizo.player.util.MemoryUtils;
import com.melrizo.player.util.ToastUtils;
import com.melrizo.player.view.slide.data.FileSlideData;

public abstract class FileSlideFragment<DATA extends FileSlideData> extends AbstractSlide<DATA> {

    protected void checkMemory() {
        Context context = getContext();
        // Nothing is checked while detached from a context or when the file data is already
        // cached.
        if (context == null || slideData.isCached()) {
            return;
        }

        long memSize = MemoryUtils.getAvailableMemory();
        if (memSize >= 1024) {
            return;
        }

        ToastUtils.showToast(getContext(),
                context.getResources().getString(StringIds.low_memory_warning));
    }
}
