package com.melrizo.player.view.kioskplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melrizo.player.R;
import com.melrizo.player.util.DimenUtils;
import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.vo.KioskAsset;
import com.melrizo.player.vo.KioskPlayer;

/**
 * A kiosk's navigation bar: back, home and forward buttons, with volume down and up where the
 * icons allow them. A press is told to the listener (onBackClick ...) and carried out by the
 * controller (goBack ...); each side overrides only the calls it handles.
 */
public class KioskNavLayout extends LinearLayout {
    /**
     * No-op defaults, so presses and visibility changes before setListeners do nothing instead of
     * throwing.
     */
    private KioskNavListener listener = new KioskNavListener() {
    };
    private KioskNavController controller = new KioskNavController() {
    };
    private View backButton;
    private View forwardButton;

    public KioskNavLayout(Context context) {
        this(context, null);
    }

    public KioskNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Neither may be null, because presses and visibility changes call both without a check.
     */
    public void setListeners(KioskNavListener listener, KioskNavController controller) {
        this.listener = listener;
        this.controller = controller;
    }

    /**
     * Builds the buttons anew and places the bar in container (the view it sits in) at the side
     * the icons name.
     */
    public void setup(KioskNavIcons icons, View container) {
        // Old buttons are removed first, so calling setup again rebuilds the bar instead of
        // doubling it.
        removeAllViews();
        int padding = DimenUtils.dpToPx(4);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(icons.backgroundColor);
        // Volume down comes first and volume up last, so the row reads: volume down, back, home,
        // forward, volume up.
        if (icons.volume) {
            addButton(R.string.kiosk_volume_down, icons.buttonColor, () -> controller.volumeDown());
        }
        // The listener is told before the controller acts, and the same holds for home and
        // forward.
        backButton = addButton(R.string.kiosk_back, icons.buttonColor, () -> {
            listener.onBackClick();
            controller.goBack();
        });
        addButton(R.string.kiosk_home, icons.buttonColor, () -> {
            listener.onHomeClick();
            controller.resetAndHide();
        });
        forwardButton = addButton(R.string.kiosk_forward, icons.buttonColor, () -> {
            listener.onForwardClick();
            controller.goForward();
        });
        if (icons.volume) {
            addButton(R.string.kiosk_volume_up, icons.buttonColor, () -> controller.volumeUp());
        }
        // place works on the current layout params, so the bar must already be in its parent. With
        // no params it stays where it is.
        place(container, icons.gravity);
    }

    /**
     * The button is returned so that back and forward can be enabled and disabled later by
     * setNavState.
     */
    private View addButton(int textId, int color, Runnable action) {
        TextView button = new TextView(getContext());
        int padding = DimenUtils.dpToPx(10);
        button.setText(textId);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(v -> action.run());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Half the 10 dp padding goes on each side, so neighbouring buttons sit about 10 dp apart.
        lp.setMargins(padding / 2, 0, padding / 2, 0);
        addView(button, lp);
        return button;
    }

    private void place(View container, int gravity) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraints = (ConstraintLayout.LayoutParams) lp;
            // The vertical part pins the top or the bottom edge to the container. LEFT pins only
            // start, RIGHT only end, and centre pins both so the bar centres. For example,
            // TOP|LEFT sets topToTop and startToStart and leaves the other two unset.
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            constraints.topToTop = vertical == Gravity.TOP ? container.getId() : ConstraintLayout.LayoutParams.UNSET;
            constraints.bottomToBottom = vertical == Gravity.BOTTOM ? container.getId() : ConstraintLayout.LayoutParams.UNSET;
            constraints.startToStart = horizontal != Gravity.RIGHT ? container.getId() : ConstraintLayout.LayoutParams.UNSET;
            constraints.endToEnd = horizontal != Gravity.LEFT ? container.getId() : ConstraintLayout.LayoutParams.UNSET;
        } else if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
        }
        // Changing the params alone does not re-lay the bar out; setting them again is what makes
        // the new constraints take effect.
        if (lp != null) {
            setLayoutParams(lp);
        }
    }

    /** Back and forward are pressable only while the page can go that way. */
    public void setNavState(boolean prevEnabled, boolean nextEnabled) {
        // Before setup the buttons are null, and the call leaves them alone.
        if (backButton != null) {
            backButton.setEnabled(prevEnabled);
            // A disabled button is dimmed to 40%, so its state can be seen.
            backButton.setAlpha(prevEnabled ? 1f : 0.4f);
        }
        if (forwardButton != null) {
            forwardButton.setEnabled(nextEnabled);
            forwardButton.setAlpha(nextEnabled ? 1f : 0.4f);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener is told only on a change between shown and not shown. A change from
        // INVISIBLE to GONE, or VISIBLE set twice, tells it nothing.
        boolean wasShown = getVisibility() == VISIBLE;
        super.setVisibility(visibility);
        if (wasShown != (visibility == VISIBLE)) {
            if (visibility == VISIBLE) {
                listener.onNavShown();
            } else {
                listener.onNavHidden();
            }
        }
    }

    /**
     * Which buttons the bar has and how it looks: its place ("top", "bottomLeft" ...; bottom
     * centre otherwise), the volume buttons, the bar and button colours.
     */
    public static class KioskNavIcons {
        final int gravity;
        final boolean volume;
        final int backgroundColor;
        final int buttonColor;

        KioskNavIcons(String position, boolean volume, String backgroundColor, float opacity, String buttonColor) {
            // Case is ignored and the position may be null. "top" anywhere gives top, otherwise
            // bottom; then "left", then "right", otherwise centre. For example, "bottomLeft" gives
            // BOTTOM|LEFT and null gives BOTTOM|CENTER_HORIZONTAL.
            String pos = position != null ? position.toLowerCase() : "";
            this.gravity = (pos.contains("top") ? Gravity.TOP : Gravity.BOTTOM)
                    | (pos.contains("left") ? Gravity.LEFT : pos.contains("right") ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
            this.volume = volume;
            // When parseColor gives null, the bar falls back to black.
            Integer background = ScreenUtils.parseColor(backgroundColor);
            // Without an opacity (negative) the bar is 60% opaque.
            this.backgroundColor = ScreenUtils.applyAlpha(background != null ? background : Color.BLACK, opacity < 0 ? 0.6f : opacity);
            Integer button = ScreenUtils.parseColor(buttonColor);
            // When parseColor gives null, the buttons fall back to dark grey.
            this.buttonColor = button != null ? button : Color.DKGRAY;
        }

        /** A kiosk asset's bar: placed by its navigation config, volume buttons when enabled. */
        public static KioskNavIcons forAsset(KioskAsset asset, boolean volumeEnabled) {
            // Asset bars keep the default colours, and an opacity of -1 makes the bar 60% black.
            return new KioskNavIcons(asset.navigationConfig != null ? asset.navigationConfig.iconPos : null,
                    volumeEnabled, null, -1, null);
        }

        /** A kiosk player's bar, in its place and colours; players have no volume buttons. */
        public static KioskNavIcons from(KioskPlayer player) {
            return new KioskNavIcons(player.iconPos, false, player.backgroundColor, player.opacity, player.iconBackgroundColor);
        }
    }

    /** Told what the bar does: its buttons pressed, the bar shown or hidden. */
    public interface KioskNavListener {
        default void onNavShown() {
        }

        default void onNavHidden() {
        }

        default void onBackClick() {
        }

        default void onForwardClick() {
        }

        default void onHomeClick() {
        }
    }

    /** Carries out the bar's buttons on the page. */
    public interface KioskNavController {
        default void goBack() {
        }

        default void goForward() {
        }

        default void resetAndHide() {
        }

        default void volumeUp() {
        }

        default void volumeDown() {
        }
    }
}
