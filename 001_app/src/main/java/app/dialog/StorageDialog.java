/*
 * Shows the device's storage roots with used and available space in a list, and reloads it every
 * five seconds while the dialog is started. It also mirrors the device's external-storage setting
 * and path from the app updater. onStart registers the storage listener and starts both
 * subscriptions; onStop reverses all three. Loads run on the io scheduler and their results reach
 * the adapter on the main scheduler.
 */
package app.dialog;

import core.CoreDependencies;

import app.databinding.DialogStorageBinding;

import app.slide.StorageManager;

import app.wiring.LayoutIds;
import app.wiring.ViewIds;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrizo.player.App;
import com.melrizo.player.util.FontUtils;
import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.StorageUtils;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.StorageStat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

public class StorageDialog extends BaseDialog<DialogStorageBinding> implements StorageManager.StorageListener {

  /**
   * Both come from the App singleton when the dialog is constructed.
   */
  private final CoreDependencies dependencies = App.getInstance().coreDependencies;
  private final StorageManager fileCache = App.getInstance().storageManager;

  private Disposable refreshSubscription;
  private StorageAdapter adapter;
  
  private Disposable deviceSubscription;


  public StorageDialog(Context context) {
    super(context);
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.dialogStorage;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Sized to 80% of the screen in both directions, for example 1536 x 864 on a 1920 x 1080
    // screen.
    getWindow().setLayout((int)(ScreenUtils.getScreenWidth() * 0.8), (int) (ScreenUtils.getScreenHeight() * 0.8));

    final String familyName = App.getInstance().appPreferences().getFontFamily();
    FontUtils.applyFont(binding.container, familyName);
    setupList();
  }

  @Override
  protected void onStart() {
    super.onStart();
    fileCache.addListener(this);
    subscribeDevice();
    refreshStorageList();
  }

  /**
   * Holds the rows shown in lvStorage. replaceItems swaps the whole list and redraws it.
   */
  private class StorageAdapter extends BaseAdapter {

    private final List<StorageItem> items = new ArrayList<>();

    public void replaceItems(List<StorageItem> newItems) {
      items.clear();
      items.addAll(newItems);
      notifyDataSetChanged();
    }

    @Override
    public StorageItem getItem(int position) {
      return items.get(position);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Rows are recycled. All four texts are set on every call, so a reused row never shows an
      // older item's values.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(LayoutIds.itemStorage, parent, false);
      }
      StorageItem item = getItem(position);
      ((TextView)convertView.findViewById(ViewIds.tvStorageType)).setText(item.external ? "External" : "Internal");
      ((TextView)convertView.findViewById(ViewIds.tvStoragePath)).setText(item.path == null ? "" : item.path);
            String usedFormatted = StorageUtils.formatSize(item.used);
      ((TextView)convertView.findViewById(ViewIds.tvStorageUsed)).setText(usedFormatted);
            String availFormatted = StorageUtils.formatSize(item.available);
      ((TextView)convertView.findViewById(ViewIds.tvStorageAvailable)).setText(availFormatted);
      return convertView;
    }
  };

  @Override
  protected void onStop() {
    super.onStop();
    fileCache.removeListener(this);

    if (deviceSubscription != null) {
      deviceSubscription.dispose();
      deviceSubscription = null;
    }

    cancelRefresh();
  }

  /**
   * Restarts the polling, and because the interval starts at 0 the list loads again at once.
   */
  public void reload() {
    refreshStorageList();
  }

  /** The storage settings changed: the list is read again at once. */
  @Override
  public void onStorageChanged() {
    reload();
  }

  private void cancelRefresh() {
    if (refreshSubscription != null) {
      refreshSubscription.dispose();
      refreshSubscription = null;
    }
  }

  private void setupList() {
    adapter = new StorageAdapter();
    binding.lvStorage.setAdapter(adapter);
    binding.btnCancel.setOnClickListener(this::onCancelClicked);
    binding.btnCancel.requestFocus();
  }

  /**
   * The earlier subscription is disposed before the new one is made, so repeated onStart calls
   * never leave two observers updating the views.
   */
  private void subscribeDevice() {
    if (deviceSubscription != null) {
      deviceSubscription.dispose();
    }
    deviceSubscription = App.getInstance().appUpdater.observeDevice()
            .observeOn(dependencies.mainScheduler())
            .subscribe(this::updateDeviceStatus);
  }
  
  /**
   * Disposing first means only one polling chain runs. The first tick fires immediately; each tick
   * loads a fresh list on the io scheduler and passes it to showStorage on the main scheduler.
   */
  private void refreshStorageList() {
    if (refreshSubscription != null) {
      refreshSubscription.dispose();
    }
    // reload the storage list every 5 seconds
    refreshSubscription = Observable
        .interval(0L, 5L, TimeUnit.SECONDS)
        .flatMapSingle(this::refreshStorage)
        .subscribeOn(dependencies.ioScheduler())
        .observeOn(dependencies.mainScheduler())
        .subscribe(this::showStorage);
  }

  private SingleSource<List<StorageItem>> refreshStorage(Long tick) {
    return createStorageSource();
  }

  private void showStorage(List<StorageItem> items) {
    adapter.replaceItems(items);
  }
  
  private Single<List<StorageItem>> createStorageSource() {
    return Single.fromCallable(this::loadStorageItems);
  }
  
  /**
   * getDirs(false) decides the roots and their order. With three roots, the first two rows read
   * External and the third reads Internal.
   */
  private List<StorageItem> loadStorageItems() {
    List<StorageItem> items = new ArrayList<>();
        List<File> roots = fileCache.getDirs(false);
    int nRoots = roots.size();
    for (int i = 0; i < nRoots; i++) {
        File file = roots.get(i);
      // Every root but the last is marked external, so the last entry returned by getDirs
      // is treated as internal.
      boolean external = i < nRoots - 1 ? true : false;
      String path = StorageUtils.getDisplayPath(file.getAbsolutePath());
            StorageStat stat = StorageUtils.getStorageStat(file);
            // A root with no stat shows 0 used and 0 available rather than being left out.
            long used = stat != null ? stat.used : 0;
            long available = stat != null ? stat.available : 0;
      StorageItem item = new StorageItem(external, path, used, available);
      items.add(item);
    }
    return items;
  }

  private void onCancelClicked(View view) {
    dismiss();
  }

  /**
   * An immutable snapshot of one root, built on the io thread and only read by the adapter.
   */
  private static class StorageItem {
    final boolean external;
    final String path;
        final long used;
        final long available;

    private StorageItem(boolean external, String path, long used, long available) {
      this.external = external;
      this.path = path;
      this.used = used;
      this.available = available;
    }
  }

  private void updateDeviceStatus(Device device) {
    binding.swExternalStorage.setChecked(device.externalStorage);
    // The path row appears only when external storage is on and its path is non-empty. While the
    // row is hidden, tvPath keeps its last text.
    boolean showPath = device.externalStorage && !TextUtils.isEmpty(device.feature.externalStoragePath);
    binding.layoutPath.setVisibility(showPath ? View.VISIBLE : View.GONE);
    if (showPath) {
      binding.tvPath.setText(device.feature.externalStoragePath);
    }
  }
}
