/*
 * Draws a download arrow that is revealed from the top down, in a loop, while an animation flag is
 * set. startAnimation and stopAnimation flip that flag under a lock and request a redraw. On its
 * first call only, onDraw builds a paint whose shader is the arrow image rendered at the view's
 * size. On each later frame it fills a rectangle whose height grows with elapsed time. While the
 * flag is on, each frame schedules the next one, so frames keep coming until stopAnimation clears
 * the flag.
 */
package com.elvavia.android2.UI.Views.Details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.elvavia.android2.R;

public class ArrowAnimationView extends View {

    private Context mContext;
    private Bitmap mDownloadedBackground;
    boolean isAnimationOn;
    /**
     * Frame rate of the redraw loop.
     */
    int framesPerSecond = 60;
    /**
     * Length of one reveal pass, in milliseconds.
     */
    long animationDuration = 1000;

    /**
     * Progress of the last frame drawn; a frame draws only when the new progress is larger.
     */
    float lastProgress = 0;
    long startTime;
    private RectF mRect;
    private Bitmap mBackground;

    private Paint paint;
    int index = -1;

    public ArrowAnimationView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ArrowAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ArrowAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void init () {
        this.setWillNotDraw(false);
        mDownloadedBackground = BitmapFactory.decodeResource(getResources(), R.drawable.download);
        mDownloadedBackground.setHasAlpha(true);
        isAnimationOn = false;
    }

    /**
     * Calling this while the animation is already running changes nothing, so the current pass
     * keeps its start time.
     */
    public void startAnimation () {
        synchronized (this) {
            if (!isAnimationOn) {
                isAnimationOn = true;
                lastProgress = 0;
                startTime = System.currentTimeMillis();
                invalidate();
            }
        }
    }

    /**
     * With the flag off, onDraw draws nothing of its own, so the redraw requested here removes the
     * arrow.
     */
    public void stopAnimation () {
        synchronized (this) {
            if (isAnimationOn) {
                isAnimationOn = false;
                invalidate();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The bitmap takes its size from the view's dimensions at the first draw and is not
        // rebuilt afterwards.
        if (paint == null) {
            // Render the arrow bitmap once and use it as the shader of the animated rectangle
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas( bitmap );

            Rect rect = canvas.getClipBounds();
            bitmapCanvas.drawBitmap( mDownloadedBackground, null, rect,null);
            super.onDraw(bitmapCanvas);
            Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            int measuredheight = getMeasuredHeight();
            paint = new Paint();
            paint.setShader(shader);

            mRect = new RectF(0, 0, getMeasuredWidth(), measuredheight - 15);
        }

        if (isAnimationOn) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            // Fraction of the pass that is done. For example, 250 ms into a 1000 ms pass gives
            // 0.25, and a 200 px tall view then shows the top 50 px of the arrow.
            float progress = (float) elapsedTime / (float) animationDuration;
            if (lastProgress < progress) {
                mRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight() * progress);
                canvas.drawRect(mRect, paint);
                lastProgress = progress;
            }


            // Restarts the pass once the duration has passed, which is what makes the reveal loop.
            if (elapsedTime >= animationDuration) {
                lastProgress = 0;
                startTime = System.currentTimeMillis();
            }


            // At 60 frames per second the delay is 1000 / 60 = 16 ms, because of integer division.
            postInvalidateDelayed(1000 / framesPerSecond);
        }
    }
}
