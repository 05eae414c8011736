package com.melrizo.player.view.main;

import app.wiring.LayoutIds2;

import bindings.VideoFragmentBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.g;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.PlaybackException;
import com.melrizo.player.App;

/**
 * Plays the inactive-account video in a loop while the fragment is resumed.
 */
public class VideoFragment extends Fragment implements VideoView.PlaybackCallbacks {

    private VideoView videoView;
    private VideoFragmentBinding binding;

    @Override
    public void o1(@Nullable final Bundle savedInstanceState) {
        super.o1(savedInstanceState);
    }

    public View t1(final LayoutInflater inflater, final ViewGroup container,
                                    final Bundle savedInstanceState) {
        binding = g.d(inflater, LayoutIds2.videoFragmentLayout, container, false);
        binding.L(Q0());
        return binding.x();
    }

    @Override
    public void O1(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.O1(view, savedInstanceState);
    }

    @Override
    public void u1() {
        super.u1();
    }

    @Override
    public void F1() {
        super.F1();
        // The video view is released when paused and recreated when resumed, so no player outlives
        // the visible phase.
        removeVideoView();
    }

    @Override
    public void K1() {
        super.K1();
        // Order matters: the view must exist before playInactiveAccountVideo() uses it.
        addVideoView();
        playInactiveAccountVideo();
    }

    @Override
    public void onPlaybackReady() {
        // Callbacks that arrive after the fragment is no longer in the expected state, or after
        // the view is removed, are ignored.
        if (!D() || videoView == null) {
            return;
        }
        // Loading leaves the player paused; starting here turns the one-time ready callback into
        // playback from the beginning.
        videoView.playFrom(0);
    }

    @Override
    public void onPlaybackEnded() {
        if (!D() || videoView == null) {
            return;
        }
        // Reloads the source from 0, which re-arms the ready callback and keeps the loop going.
        videoView.restart();
    }

    /**
     * Errors are left unhandled here; the view has already recorded them.
     */
    @Override
    public void onPlaybackError(final PlaybackException exception) {
    }

    private void addVideoView() {
        boolean isTablet = App.getInstance().settings.isTablet();
        // Tablets use a different layout for the video view than other devices.
        int avdVideoLayout = isTablet 
                ? LayoutIds2.videoViewLayout 
                : LayoutIds2.videoViewAltLayout;
        videoView = (VideoView) LayoutInflater.from(i0()).inflate(avdVideoLayout, 
                binding.videoContainer, false);
        videoView.setScaleType(VideoScaleType.FIT);
        videoView.setListener(this);
        ((ViewGroup) binding.videoContainer).addView(videoView);
    }

    private void removeVideoView() {
        if (null != videoView) {
            try {
                videoView.a();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ((ViewGroup) binding.videoContainer).removeView(videoView);
                videoView = null;
            }
        }
    }

    private void playInactiveAccountVideo() {
        videoView.initPlayer();
        videoView.setVideoPath("asset:///inactive_account.mp4");
    }
}
