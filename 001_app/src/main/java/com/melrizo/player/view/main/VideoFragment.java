/*
 * Shows a looping video inside binding.videoContainer while the fragment is resumed. Each resume
 * inflates a fresh VideoView, with the layout picked by the tablet setting, registers the fragment
 * for its callbacks, creates its player and loads a bundled asset; each pause releases and removes
 * that view. Playback is driven by the callbacks: ready starts play from 0, and end calls
 * restart(), which reloads the source so that ready fires again and the video loops.
 */
package com.melrizo.player.view.main;

import app.wiring.LayoutIds;

import bindings.VideoFragmentBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.PlaybackException;
import com.melrizo.player.App;

public class VideoFragment extends Fragment implements VideoView.PlaybackCallbacks {

    private VideoView videoView;
    private VideoFragmentBinding binding;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                    final Bundle savedInstanceState) {
        binding = VideoFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the view is released on pause, every resume starts with a new view and player
        // instead of reusing the old ones.
        removeVideoView();
    }

    @Override
    public void onResume() {
        super.onResume();
        addVideoView();
        // Must come after addVideoView(), because playInactiveAccountVideo() uses videoView
        // without a null check.
        playInactiveAccountVideo();
    }

    @Override
    public void onPlaybackReady() {
        // Events are ignored once the fragment is paused or the view has been dropped, so a late
        // callback cannot start playback on a released view.
        if (!isResumed() || videoView == null) {
            return;
        }
        videoView.playFrom(0);
    }

    @Override
    public void onPlaybackEnded() {
        if (!isResumed() || videoView == null) {
            return;
        }
        videoView.restart();
    }

    @Override
    public void onPlaybackError(final PlaybackException exception) {
    }

    private void addVideoView() {
        boolean isTablet = App.getInstance().settings.isTablet();
        int videoLayout = isTablet 
                ? LayoutIds.videoViewLayout 
                : LayoutIds.videoViewAltLayout;
        videoView = (VideoView) LayoutInflater.from(getContext()).inflate(videoLayout, 
                binding.videoContainer, false);
        // The view's scale type already starts as FIT, so this call leaves its resize mode
        // unchanged.
        videoView.setScaleType(VideoScaleType.FIT);
        videoView.setListener(this);
        binding.videoContainer.addView(videoView);
    }

    private void removeVideoView() {
        if (null != videoView) {
            try {
                videoView.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Done in finally so the view is removed and the field cleared even if release()
                // throws; the next resume then adds a new view.
                binding.videoContainer.removeView(videoView);
                videoView = null;
            }
        }
    }

    private void playInactiveAccountVideo() {
        // initPlayer() has to come first, because setVideoPath() loads nothing while the view has
        // no player.
        videoView.initPlayer();
        videoView.setVideoPath("asset:///inactive_account.mp4");
    }
}
