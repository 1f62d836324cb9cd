// Stand-in for the SpinKit library (com.github.ybq.android.spinkit), written for this project from its callers:
// an animated loading drawable that ProgressBar.setIndeterminateDrawable(...) takes.
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A drawable that repeats one animation cycle forever. Subclasses draw one frame for a phase in
 * [0, 1) inside the largest square centred in the bounds. A ProgressBar tint sets the colour.
 */
public abstract class Sprite extends Drawable implements Animatable {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator;
    private int color = Color.WHITE;
    private int alpha = 255;

    protected Sprite(long cycleMillis) {
        paint.setStyle(Paint.Style.FILL);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(cycleMillis);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> invalidateSelf());
    }

    /** Draws one frame; size is the side of the square whose centre is (cx, cy). */
    protected abstract void drawFrame(Canvas canvas, float cx, float cy, float size, float phase);

    /** Sets the paint to the sprite colour with its alpha scaled by fraction (0..1). */
    protected void usePaint(float fraction) {
        int a = Math.round(Color.alpha(color) * (alpha / 255f) * Math.max(0f, Math.min(1f, fraction)));
        paint.setColor((color & 0x00FFFFFF) | (a << 24));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        if (size <= 0) return;
        float phase = animator.isRunning() ? (Float) animator.getAnimatedValue() : 0f;
        drawFrame(canvas, b.exactCenterX(), b.exactCenterY(), size, phase);
    }

    @Override
    public void start() {
        if (!animator.isStarted()) animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setTintList(ColorStateList tint) {
        if (tint != null) {
            color = tint.getColorForState(getState(), tint.getDefaultColor());
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
