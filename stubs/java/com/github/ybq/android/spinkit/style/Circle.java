// Stand-in for the SpinKit library (com.github.ybq.android.spinkit), written for this project from its callers:
// a ring of twelve dots whose size runs round the ring.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {

    private static final int DOTS = 12;

    public Circle() {
        super(1200);
    }

    @Override
    protected void drawFrame(Canvas canvas, float cx, float cy, float size, float phase) {
        float maxDot = size * 0.08f;
        float ring = size / 2f - maxDot;
        for (int i = 0; i < DOTS; i++) {
            // each dot peaks when the phase reaches it and then shrinks until its next turn
            float t = phase - (float) i / DOTS;
            t -= (float) Math.floor(t);
            float scale = 1f - t;
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            usePaint(0.3f + 0.7f * scale);
            canvas.drawCircle(cx + (float) (ring * Math.cos(angle)), cy + (float) (ring * Math.sin(angle)),
                    maxDot * scale, paint);
        }
    }
}
