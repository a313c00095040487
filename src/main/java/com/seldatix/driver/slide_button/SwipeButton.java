package com.seldatix.driver.slide_button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A control that acts only when its thumb is swiped all the way to the end; let go earlier and
 * it slides back.
 */
public class SwipeButton extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnSwipeListener listener;

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setOnActiveListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    /** Back to the start, ready for another swipe. */
    public void reset() {
        setProgress(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getProgress() < getMax()) {
            reset();
        } else if (listener != null) {
            listener.onActive();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
