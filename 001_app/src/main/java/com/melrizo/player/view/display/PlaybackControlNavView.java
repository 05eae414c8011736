/*
 * A horizontal bar of previous, play/pause and next buttons over an optional rounded, bordered
 * background. setup() styles the bar from colour strings and an opacity, adds the three buttons
 * and wires them to a PlaybackListener; show() and updateButtons() then toggle the skip buttons
 * and swap the play/pause icon. Colours that cannot be parsed fall back to light grey for the
 * background and black for the buttons.
 */
package com.melrizo.player.view.display;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.melrizo.player.util.DimenUtils;
import com.melrizo.player.util.ScreenUtils;

import app.wiring.DrawableIds;

public class PlaybackControlNavView extends LinearLayout {
    private AppCompatImageView prevButton;
    private AppCompatImageView playPauseButton;
    private AppCompatImageView nextButton;

    public PlaybackControlNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private AppCompatImageView createButton(String tintColor, int drawableId) {
        // Each button gets a generated id, an optional icon, a tint, 4dp padding and the shared
        // control background; drawable id 0 means no icon, which play/pause uses because
        // updateButtons sets its icon later.
        AppCompatImageView button = new AppCompatImageView(getContext());
        int padding = DimenUtils.dpToPx(4);
        button.setId(View.generateViewId());
        if (drawableId != 0) {
            button.setImageResource(drawableId);
        }
        button.setColorFilter(parseColorOrBlack(tintColor));
        button.setPadding(padding, padding, padding, padding);
        button.setBackgroundResource(DrawableIds.control_button_background);
        return button;
    }

    private float clampAlpha(float opacity) {
        // Negative opacity becomes 0.3 and anything above 1 becomes 1, while 0 stays 0: for
        // example -1 gives 0.3, 1.5 gives 1 and 0.6 stays 0.6.
        float result = opacity;
        if (result < 0) {
            result = 0.3f;
        } else if (result > 1) {
            result = 1f;
        }
        return result;
    }

    private int parseColorOrGray(String color) {
        Integer parsed = ScreenUtils.parseColor(color);
        return parsed != null ? parsed : Color.parseColor("#dddddd");
    }

    private int parseColorOrBlack(String color) {
        Integer parsed = ScreenUtils.parseColor(color);
        return parsed != null ? parsed : Color.parseColor("#000000");
    }

    private void applyBackground(String backgroundColor, float opacity) {
        float safeAlpha = clampAlpha(opacity);
        GradientDrawable background = null;
        // An opacity of 0 clears the background, since clampAlpha maps every negative value to 0.3
        // instead.
        if (safeAlpha > 0) {
            int baseColor = parseColorOrGray(backgroundColor);
            int fillColor = ScreenUtils.applyAlpha(baseColor, safeAlpha);
            // The border is 0.5 more opaque than the fill, capped at 1: a fill of 0.3 gives a
            // border of 0.8, and a fill of 0.7 gives 1.
            float borderAlpha = safeAlpha + 0.5f;
            if (borderAlpha > 1) {
                borderAlpha = 1;
            }
            int strokeColor = ScreenUtils.applyAlpha(baseColor, borderAlpha);

            background = new GradientDrawable();
            background.setColor(fillColor);
            background.setCornerRadius(DimenUtils.dpToPx(10));
            background.setStroke(DimenUtils.dpToPx(1), strokeColor);
        }

        setBackground(background);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Each call adds three more buttons and keeps references only to the newest ones.
     */
    public void setup(String backgroundColor, float backgroundOpacity, String buttonColor, PlaybackListener listener) {
        setPadding(DimenUtils.dpToPx(8), DimenUtils.dpToPx(4), DimenUtils.dpToPx(8), DimenUtils.dpToPx(4));
        applyBackground(backgroundColor, backgroundOpacity);

        int buttonSize = DimenUtils.dpToPx(40);

        prevButton = createButton(buttonColor, DrawableIds.ic_previous);
        prevButton.setOnClickListener(v -> listener.onPrevious());
        addView(prevButton, new LayoutParams(buttonSize, buttonSize));

        playPauseButton = createButton(buttonColor, 0);
        playPauseButton.setOnClickListener(v -> listener.onPlayPause());
        LayoutParams playParams = new LayoutParams(buttonSize, buttonSize);
        // Only the middle button gets 6dp side margins, spacing it from its two neighbours.
        playParams.setMargins(DimenUtils.dpToPx(6), 0, DimenUtils.dpToPx(6), 0);
        addView(playPauseButton, playParams);

        nextButton = createButton(buttonColor, DrawableIds.ic_next);
        nextButton.setOnClickListener(v -> listener.onNext());
        addView(nextButton, new LayoutParams(buttonSize, buttonSize));
    }

    public void show(boolean visible, boolean isPlaying) {
        updateButtons(visible, isPlaying);
        setVisibility(VISIBLE);
    }

    /**
     * visible controls only the previous and next buttons; play/pause always stays and shows the
     * pause icon while playing. The null checks let this run before setup() has created the
     * buttons.
     */
    public void updateButtons(boolean visible, boolean isPlaying) {
        int visibility = visible ? VISIBLE : GONE;

        if (prevButton != null) {
            prevButton.setVisibility(visibility);
        }

        if (playPauseButton != null) {
            playPauseButton.setImageResource(isPlaying ? DrawableIds.ic_pause : DrawableIds.ic_play);
        }

        if (nextButton != null) {
            nextButton.setVisibility(visibility);
        }
    }

    public interface PlaybackListener {
        void onPlayPause();

        void onNext();

        void onPrevious();
    }
}
