/*
 * Custom view that draws a download indicator: a state-dependent bitmap stretched over the clip
 * bounds, a background ring while progress is below 100, and a progress arc running clockwise from
 * the top. setProgress is the entry point: it stores progress and state and sizes the ring for a
 * lesson or course loader. redrawView then picks the bitmap and ring colour and may override
 * progress before onDraw paints. The waiting and downloaded bitmaps are static, so they are
 * decoded once and shared by every instance.
 */
package com.elvavia.android2.UI.Views.Details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.R;
import com.elvavia.android2.Utils.ScreenUtils;

public class LoaderView extends View {

    private int mProgress = 0;
    private Context mContext;
    private Paint mProgressPaint;
    private Paint mBackgroundCirclePaint;
    private Bitmap mNormalBackground;
    private Bitmap mBackground;
    private RectF mRect;
    private int strokeWidth;
    private ArrowAnimationView arrowAnimationView;

    /**
     * Ring diameters in dp for COURSE and LESSON loaders, converted to pixels in
     * setupRectForLoaderType.
     */
    private int dpSizeCourse = 37;
    private int dpSizeLesson = 25;

    private static Bitmap mBackgroundWaiting;
    private static Bitmap mBackgroundDownloaded;

    int colorWaiting;
    int colorBackgroundNormal;
    int colorProgress;

    DownloadedVideo.State mDownloadState;

    public enum LoaderType {LESSON, COURSE};

    public LoaderView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void setProgress(int progress, LoaderType loaderType, DownloadedVideo.State state) {
        mProgress = progress;
        mDownloadState = state;

        setupRectForLoaderType(loaderType);
        redrawView();
    }

    /**
     * Any type other than COURSE, null included, gets the lesson size and the thinner stroke.
     */
    private void setupRectForLoaderType(LoaderType loaderType) {

        int size = dpSizeLesson;
        strokeWidth = ScreenUtils.dpToPx(2);

        if (loaderType == LoaderType.COURSE) {
            size = dpSizeCourse;
            strokeWidth = ScreenUtils.dpToPx(3);
        }

        // Insets the rectangle by half the stroke width so the stroke stays inside the view's
        // square. A LESSON ring spans dpToPx(25) with a dpToPx(2) stroke, so each edge sits
        // dpToPx(2)/2 in from the side.
        int padding = strokeWidth / 2;

        mRect = new RectF(padding, padding, ScreenUtils.dpToPx(size) - padding, ScreenUtils.dpToPx(size) - padding);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mBackgroundCirclePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Must run before setProgress, which writes stroke widths into the two paints created here.
     */
    public void init() {

        colorWaiting = ContextCompat.getColor(mContext, R.color.Waiting);
        colorBackgroundNormal = ContextCompat.getColor(mContext, R.color.Icon);
        colorProgress = ContextCompat.getColor(mContext, R.color.GreenDownloading);

        mNormalBackground = BitmapFactory.decodeResource(getResources(), R.drawable.download_arrow_normal);
        mBackground = mNormalBackground;

        mBackgroundCirclePaint = new Paint();
        mBackgroundCirclePaint.setAntiAlias(true);
        mBackgroundCirclePaint.setColor(colorBackgroundNormal);
        mBackgroundCirclePaint.setStyle(Paint.Style.STROKE);
        mBackgroundCirclePaint.setStrokeCap(Paint.Cap.ROUND);

        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(colorProgress);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);

        // Only the first instance decodes the shared bitmaps; later instances reuse them, so the
        // bitmaps keep the resources of the first context that got here.
        if (mBackgroundWaiting == null) {
            mBackgroundWaiting = BitmapFactory.decodeResource(getResources(), R.drawable.download_waiting);
            mBackgroundDownloaded = BitmapFactory.decodeResource(getResources(), R.drawable.download);
        }

        setWillNotDraw(false);
    }

    private void redrawView() {
        // Without a state, progress alone decides the look. At exactly 100 the downloaded bitmap
        // is decoded on each call and the ring takes the progress colour; any other value shows
        // the normal arrow in the normal ring colour.
        if (mDownloadState == null) {
            mBackground = mNormalBackground;
            mBackgroundCirclePaint.setColor(colorBackgroundNormal);
            mBackgroundCirclePaint.setColor(colorBackgroundNormal);

            if (mProgress == 100) {
                mBackground = BitmapFactory.decodeResource(getResources(), R.drawable.download);
                mBackgroundCirclePaint.setColor(colorProgress);
            }

        } else {
            // A known state overrides progress. WAITING and FAILED reset it to 0 so no arc is
            // drawn, DOWNLOADED forces 100 so the arc is complete and the background ring is
            // skipped, and DOWNLOADING keeps the value given.
            switch (mDownloadState) {
                case WAITING:
                    mBackground = mBackgroundWaiting;
                    mProgress = 0;
                    mBackgroundCirclePaint.setColor(colorWaiting);
                    break;
                case DOWNLOADING:
                    mBackground = mNormalBackground;
                    mBackgroundCirclePaint.setColor(colorBackgroundNormal);
                    break;
                case FAILED:
                    mProgress = 0;
                    mBackground = mNormalBackground;
                    mBackgroundCirclePaint.setColor(colorBackgroundNormal);
                    break;
                case DOWNLOADED:
                    mBackground = mBackgroundDownloaded;
                    mProgress = 100;
                    mBackgroundCirclePaint.setColor(colorBackgroundNormal);
                    break;
            }
        }

        invalidate();
    }

    @Override
    public void onDraw (Canvas canvas) {

        if (mBackground != null)
            canvas.drawBitmap(mBackground, null, canvas.getClipBounds(), null);

        int startAngle = -90;

        // The background ring is skipped once progress reaches 100, since the progress arc then
        // covers the whole circle.
        if (mProgress < 100 && mRect != null && mBackgroundCirclePaint != null)
            canvas.drawArc(mRect, startAngle, 360,
                    false, mBackgroundCirclePaint);

        // The sweep uses integer arithmetic, multiplying before dividing: 25 gives 90 degrees,
        // while 1 gives 3, because 3.6 is rounded down.
        if (mProgress > 0 && mRect != null && mProgressPaint != null) {
            canvas.drawArc(mRect, startAngle, (mProgress * 360) / 100,
                    false, mProgressPaint);
        }

    }
}
