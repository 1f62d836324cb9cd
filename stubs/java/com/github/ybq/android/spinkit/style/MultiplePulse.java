// Stand-in for the SpinKit library (com.github.ybq.android.spinkit), written for this project from its callers:
// three circles that grow from the centre and fade out, one after another.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class MultiplePulse extends Sprite {

    private static final int PULSES = 3;

    public MultiplePulse() {
        super(1000);
    }

    @Override
    protected void drawFrame(Canvas canvas, float cx, float cy, float size, float phase) {
        for (int i = 0; i < PULSES; i++) {
            float t = phase + (float) i / PULSES;
            t -= (float) Math.floor(t);
            usePaint(1f - t);
            canvas.drawCircle(cx, cy, size / 2f * t, paint);
        }
    }
}
