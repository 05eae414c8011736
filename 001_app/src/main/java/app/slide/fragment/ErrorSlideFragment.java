/*
 * Slide that shows an error text. newInstance stores the data, index and total as arguments, and
 * bindViews writes the data's message into the layout's error text view.
 */
package app.slide.fragment;

import app.wiring.ViewIds;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.wiring.LayoutIds;

import com.melrizo.player.view.slide.data.ErrorSlideData;

/**
 * Slide that displays an error message on screen.
 */
public class ErrorSlideFragment extends AbstractSlide<ErrorSlideData> {

    @Override
    protected int getLayoutId() {
        return LayoutIds.error_slide;
    }

    @Override
    protected void bindViews(View parent) {
        // The cast and setText assume the error layout contains this TextView; the message is
        // shown exactly as given.
        TextView errorTextView = (TextView) parent.findViewById(ViewIds.error_text);
        errorTextView.setText(slideData.message);
    }

    @Override
    public boolean shouldIntercept() {
        return false;
    }

    public static ErrorSlideFragment newInstance(ErrorSlideData slideData, int slideIndex, int totalSlides) {
        ErrorSlideFragment f = new ErrorSlideFragment();
        Bundle args = createArguments(slideData, slideIndex, totalSlides);

        f.setArguments(args);
        return f;
    }
}
