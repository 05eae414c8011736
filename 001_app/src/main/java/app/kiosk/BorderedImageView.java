package app.kiosk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import androidx.appcompat.widget.AppCompatImageView;

import com.melrizo.player.R;

/**
 * Image view with uniform padding over a bordered background resource.
 */
public class BorderedImageView extends AppCompatImageView {
    public BorderedImageView(Context context, int padding) {
        super(context);
        applyPadding(padding);
    }
    private void applyPadding(int padding) {
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.bordered_image_background);
    }

    /**
     * Draws a transparent oval ring of the given color under the icon, inset by inset; strokeWidth
     * and inset are in pixels.
     */
    public void setBorderDrawable(int imageRes,
                                  int color,int strokeWidth, int inset) {
        Drawable icon = getContext().getDrawable(imageRes);
        // Create a GradientDrawable for the border (ring)
        GradientDrawable outerCircle = new GradientDrawable();
        outerCircle.setShape(GradientDrawable.OVAL);
        outerCircle.setColor(Color.TRANSPARENT); // transparent center
        outerCircle.setStroke(strokeWidth, color);

        Drawable[] layers = new Drawable[] { outerCircle, icon };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(1, inset, inset, inset, inset);
        setImageDrawable(layerDrawable); // Apply the custom drawable
    }
}
