/*
 * Plays a Vimeo slide through the inherited video player. getSource gives the Vimeo page address;
 * in background mode loadSource resolves it on the io scheduler into a video file URL, which
 * playUrl then plays on the UI thread, while in foreground mode the stored address is played
 * directly. Only one resolve is pending at a time, and releaseSubscription disposes it.
 */
package app.slide.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrizo.player.view.slide.data.VimeoSlideData;

import app.wiring.ErrorHandler;

import vimeo.Vimeo;

public class VimeoSlideFragment extends VideoSlideFragment<VimeoSlideData> {

  private io.reactivex.disposables.Disposable resolveSubscription;

  public static VimeoSlideFragment newInstance(final VimeoSlideData data, int position, int total) {
    VimeoSlideFragment fragment = new VimeoSlideFragment();

    fragment.setArguments(createArguments(data, position, total));

    return fragment;
  }

  /**
   * Runs on the io scheduler. An empty extraction becomes an exception, so the Single fails and
   * showMissingFile runs instead of playUrl being called with nothing.
   */
  private static String resolveVideoUrl(String source) {
    Vimeo vimeo = new Vimeo(source);
    String videoUrl = vimeo.extractVideoUrl();

    if (TextUtils.isEmpty(videoUrl)) {
      throw new NullPointerException();
    }

    return videoUrl;
  }

  /** The Vimeo page, which loadSource resolves into its video file. */
  @Override
  protected String getSource() {
    return slideData.videoUrl;
  }

  @Override
  protected Long currentPosition() {
    // Null while no video view exists, so callers must handle a missing position.
    return (super.videoView != null) ? super.videoView.getCurrentPosition() : null;
  }

  @Override
  protected void loadSource(final String url, boolean isBackground) {
    if (isBackground) {
      // Disposes any earlier resolve first, so a late result from an older request cannot start
      // playback after the newer one.
      if (resolveSubscription != null) {
        resolveSubscription.dispose();
      }

      resolveSubscription =
          io.reactivex.Single.fromCallable(() -> resolveVideoUrl(url))
              .subscribeOn(schedulers.io())
              .observeOn(schedulers.ui())
              .doOnError(e -> showMissingFile())
              .subscribe(this::playUrl, new ErrorHandler());
    } else {
      // This path plays the page address as stored, without resolving it.
      playUrl(slideData.videoUrl);
    }
  }

  @Override
  protected void releaseSubscription() {
    super.releaseSubscription();

    if (resolveSubscription != null) {
      resolveSubscription.dispose();
      resolveSubscription = null;
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
  }
}
