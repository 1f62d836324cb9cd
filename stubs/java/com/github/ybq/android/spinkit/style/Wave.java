// Stand-in for the SpinKit library (com.github.ybq.android.spinkit), written for this project from its callers:
// five vertical bars that stretch one after another like a wave.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Wave extends Sprite {

    private static final int BARS = 5;
    private final RectF bar = new RectF();

    public Wave() {
        super(1200);
    }

    @Override
    protected void drawFrame(Canvas canvas, float cx, float cy, float size, float phase) {
        float slot = size / BARS;
        float width = slot * 0.6f;
        usePaint(1f);
        for (int i = 0; i < BARS; i++) {
            float t = phase - i * 0.1f;
            // height goes 40% -> 100% -> 40% over the first half of each bar's cycle
            float wave = t - (float) Math.floor(t) < 0.5f
                    ? (float) Math.sin(Math.PI * 2 * (t - Math.floor(t))) : 0f;
            float half = size / 2f * (0.4f + 0.6f * wave);
            float left = cx - size / 2f + slot * i + (slot - width) / 2f;
            bar.set(left, cy - half, left + width, cy + half);
            canvas.drawRect(bar, paint);
        }
    }
}
