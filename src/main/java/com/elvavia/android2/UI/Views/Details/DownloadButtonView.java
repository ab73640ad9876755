/*
 * Compound download button that inflates a layout holding a LoaderView ring and an
 * ArrowAnimationView, and forwards download state to both. Callers feed it either a stored
 * DownloadedVideo or a live DownloadProgress event. Each of those two paths sets the ring's
 * progress and state as a LESSON-sized loader, starts or stops the arrow animation, then
 * invalidates and requests layout. The bound child fields exist only after init has run from a
 * constructor.
 */
package com.elvavia.android2.UI.Views.Details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Business.Events.DownloadProgress;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.R;

public class DownloadButtonView extends RelativeLayout {

    private LayoutInflater mInflater;
    private Context mContext;
    @BindView(R.id.download_loader_view) LoaderView downloadLoaderView;
    @BindView(R.id.download_arrow_animation_view) ArrowAnimationView downloadArrowAnimationView;


    public DownloadButtonView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public DownloadButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public DownloadButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * Inflates with attachToRoot true so the layout's children become children of this view, which
     * ButterKnife.bind then searches for the two ids. setWillNotDraw(false) lets this layout's own
     * drawing run.
     */
    public void init() {
        mInflater.inflate(R.layout.view_download_button, this, true);
        ButterKnife.bind(this);
        setWillNotDraw(false);
    }

    /**
     * Passes a null state, so LoaderView chooses its look from progress alone; for example, 100
     * shows the downloaded bitmap.
     */
    public void setProgress(int mProgress, LoaderView.LoaderType loaderType) {
        downloadLoaderView.setProgress(mProgress, loaderType, null);
    }

    public void startDownloadingAnimation() {
        downloadArrowAnimationView.startAnimation();
    }

    public void stopDownloadingAnimation() {
        downloadArrowAnimationView.stopAnimation();
    }

    /**
     * A null video is shown as progress 0 with no state, which is the plain idle ring. The arrow
     * animates only while the state is DOWNLOADING and is stopped in every other case.
     */
    public void setupWithDownloadedVideo(DownloadedVideo downloadedVideo) {
        int mProgress = 0;
        DownloadedVideo.State mState = null;
        if (downloadedVideo != null) {
            mProgress = downloadedVideo.getDownloadProgress();
            mState = downloadedVideo.getState();
        }

        downloadLoaderView.setProgress(mProgress, LoaderView.LoaderType.LESSON, mState);

        if (downloadedVideo != null && downloadedVideo.getState() != null && downloadedVideo.getState() == DownloadedVideo.State.DOWNLOADING) {
            downloadArrowAnimationView.startAnimation();
        } else {
            downloadArrowAnimationView.stopAnimation();
        }

        invalidate();
        requestLayout();
    }

    /**
     * downloadProgress must not be null, since getProgress is called on it directly.
     */
    public void setupWithDownloadedProgress(DownloadProgress downloadProgress) {

        DownloadedVideo.State state = DownloadedVideo.State.DOWNLOADING;

        // Progress of 98 or more counts as finished: the arrow stops and the ring is given
        // DOWNLOADED, which LoaderView draws as full at 100 whatever value was reported. Below
        // that, for example at 40, the arrow animates and the arc sweeps 144 degrees.
        if (downloadProgress.getProgress() >= 98) {
            downloadArrowAnimationView.stopAnimation();
            state = DownloadedVideo.State.DOWNLOADED;
        } else {
            downloadArrowAnimationView.startAnimation();
            state = DownloadedVideo.State.DOWNLOADING;
        }

        downloadLoaderView.setProgress(downloadProgress.getProgress(), LoaderView.LoaderType.LESSON, state);

        invalidate();
        requestLayout();
    }

}
