/*
 * Hosts an ExoPlayer in a custom RelativeLayout and draws its own controls for it: play/pause,
 * 20-second skips, next/previous, a seek bar, speed and quality spinners and a fullscreen toggle.
 * A source arrives through reloadPlayer or preparePlayer, either a streaming URL or a downloaded
 * file read through VideoDecryptFactory, and loadVideo builds and prepares the media source. The
 * first STATE_READY callback then runs handleStateReady, which sets the seek bar range, seeks to
 * the resume point and starts playback if wasPlaying was set. While playing, a half-second timer
 * copies the player position into the seek bar and time label. Starting playback, lesson changes,
 * fullscreen, quality and saved progress all go through VideoDetailsViewListener, and the view's
 * size follows the orientation and the static tablet and fullscreen flags of
 * CourseDetailsActivity.
 */
package com.elvavia.android2.UI.Views.Details;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.Business.Managers.LessonManager;
import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Utils.ListenableSpinner;
import com.elvavia.android2.UI.Utils.VideoFullAnimLandscapeInv;
import com.elvavia.android2.UI.Utils.VideoFullAnimPortraitInv;
import com.elvavia.android2.Utils.AnimationsUtils;
import com.elvavia.android2.Utils.NetworkUtils;
import com.elvavia.android2.Utils.ScreenUtils;
import com.elvavia.android2.Utils.StringUtils;
import com.elvavia.android2.Utils.TagUtils;
import com.elvavia.android2.Utils.UserDefaults;
import com.elvavia.android2.Utils.Video.EventLogger;
import com.elvavia.android2.Utils.Video.VideoDecryptFactory;
import com.elvavia.android2.Utils.Video.VideoUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The view registers itself as the player's event listener, so state changes, errors and end of
 * playback arrive in the callbacks at the bottom of the class.
 */
public class VideoDetailsView extends RelativeLayout implements ExoPlayer.EventListener {
    /**
     * Skip distance in milliseconds for the forward and backward buttons. Both compare it against
     * seek bar values, and those values are player positions in milliseconds.
     */
    private static int CHANGE_TIME = 20000;
    private static final String TAG = VideoDetailsView.class.getSimpleName();
    VideoDetailsViewListener mListener;
    @BindView(R.id.play_button)
    ImageView mPlayButton;
    @BindView(R.id.button_backward)
    ImageView mButtonBackward;
    @BindView(R.id.button_previous)
    ImageView mButtonPrevious;
    @BindView(R.id.button_forward)
    ImageView mButtonForward;
    @BindView(R.id.button_next)
    ImageView mButtonNext;
    @BindView(R.id.video_textview_title)
    TextView videoTextviewTitle;
    @BindView(R.id.header_video_layout)
    RelativeLayout headerVideoLayout;
    @BindView(R.id.video_fullscreen_btn)
    RelativeLayout videoFullscreenButton;
    @BindView(R.id.image_fullscreen)
    ImageView mImageFullscreen;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.video_seekbar)
    SeekBar mVideoSeekbar;
    @BindView(R.id.video_text_view_current_time)
    TextView mTextViewCurrentTime;
    @BindView(R.id.video_text_view_total_time)
    TextView mTextViewTotalTime;
    @BindView(R.id.video_spinner_quality)
    ListenableSpinner videoSpinnerQuality;
    @BindView(R.id.video_spinner_speed)
    ListenableSpinner videoSpinnerSpeed;
    @BindView(R.id.video_touch)
    View videoTouch;
    @BindView(R.id.imageView_course_preview)
    ImageView mImageViewCoursePreview;
    @BindView(R.id.video_controls)
    RelativeLayout mVideoControls;
    // Player
    @BindView(R.id.videoMediaPlayer)
    SimpleExoPlayerView mVideoView;
    /**
     * Set to null by releasePlayer, and initPlayerIfNeeded rebuilds the player when it finds null.
     * Many methods check for null first, but forward, backward, savePlayingState and the quality
     * handler call it directly.
     */
    private SimpleExoPlayer mPlayer;
    private DefaultTrackSelector trackSelector;
    private Handler mainHandler;
    private EventLogger eventLogger;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Reset to false each time loadVideo prepares a source. Set to true on the first STATE_READY,
     * so handleStateReady runs once per prepared source and later ready states only hide the
     * spinner.
     */
    private boolean isPlayerReady = false;
    private String mCurrentVideoURL;
    private Uri mVideoUri;
    private DownloadedVideo mDownloadedVideo;
    private MediaSource mMediaSource;
    private VideoUtils.LoadMediaSourceAsyncTask mLoadingTask;
    /**
     * Start position chosen by preparePlayer. handleStateReady reads it once and then sets it to
     * -1, which means "ask the listener for the saved progression".
     */
    private int mVideoPosition;
    /**
     * When true, loadVideo calls play() right after preparing the source. Only the preparePlayer
     * overloads that take an autoPlay argument set it to true.
     */
    private boolean mVideoPlaying;
    private float mVideoPlaybackSpeed;
    private Timer mTimer;
    private Timeline.Period period = new Timeline.Period();
    private boolean isFullscreen = false;
    private Handler mControlsHandler = new Handler();
    /**
     * Marks that playback should resume or start at a later point: after a seek-bar drag, or once
     * the player first becomes ready after a reload, a quality change or playWhenReady().
     */
    private boolean wasPlaying = false;
    private Runnable mRunableShowControls;
    private Runnable mRunableHideControls;
    /**
     * Position in milliseconds to return to after a quality switch. -1 means there is none. When
     * set, handleStateReady seeks here instead of to the saved progression.
     */
    private int previousProgression = -1;
    /**
     * Only ever false in this class. Each layout call that receives it therefore sizes the view at
     * once through setLayoutParams instead of animating.
     */
    private boolean dontNeedAnimation = false;
    // View
    private Context mContext;
    private LayoutInflater mInflater;


    public VideoDetailsView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public VideoDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public VideoDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public void setListener(VideoDetailsViewListener listener) {
        mListener = listener;
    }

    public void init() {
        // Inflates the layout into this view and binds the fields. Binding must come before the
        // init steps below, because every one of them touches bound views.
        mInflater.inflate(R.layout.view_video_details, this, true);
        ButterKnife.bind(this);
        initExoPlayer();
        initRunnables();
        initSeekBar();
        initSpinners();
        mTextViewTotalTime.setText(StringUtils.formatVideoTime(0));
        mTextViewCurrentTime.setText(StringUtils.formatVideoTime(0));
        mVideoPlaybackSpeed = 1.0f;
        // The orientation is read now. The delayed runnable applies the layout for this value,
        // even if the configuration changes within the 100 ms delay.
        final int orientation = mContext.getResources().getConfiguration().orientation;
        final Handler handler = new Handler();
        // Runs the layout change 100 ms later on the main looper. On a tablet in landscape it
        // picks the 60%-width inline layout; on a phone in landscape it fills the screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CourseDetailsActivity.isTabletLayout) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        changeLayoutToPortrait(dontNeedAnimation);
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        changeLayoutToLandscapeTablet(dontNeedAnimation);
                    }
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    changeLayoutToPortrait(dontNeedAnimation);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeLayoutToLandscape();
                }
            }
        }, 100);
    }

    /**
     * Recreates the player after releasePlayer and loads the current source into it. When the
     * player still exists, this method does nothing.
     */
    public void initPlayerIfNeeded() {
        if (mPlayer == null) {
            initExoPlayer();
            loadVideo();
        }
    }

    /**
     * Builds a new player each time it is called. HTTP sources go through a data source with the
     * app's user agent, and video track choice adapts to the bandwidth measured by
     * DefaultBandwidthMeter.
     */
    private void initExoPlayer() {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(mContext, null,
                new DefaultHttpDataSourceFactory(VideoUtils.getUserAgent(mContext), null));
        mainHandler = new Handler();
        mVideoView.requestFocus();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        eventLogger = new EventLogger(trackSelector);

        // The player uses default buffering. The view attaches itself as listener and turns off
        // the built-in controller, because this class draws its own controls over the surface.
        LoadControl loadControl = new DefaultLoadControl();
        mPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector, loadControl);
        mPlayer.addListener(this);
        mVideoView.setPlayer(mPlayer);
        mVideoView.setUseController(false);
    }

    private void initSeekBar() {
        // The seek bar works in milliseconds. Its max is set to the duration in handleStateReady,
        // so progress maps straight onto player positions.
        mVideoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs both for user drags and for the timer's setProgress calls, so the
                // current-time label follows either source.
                mTextViewCurrentTime.setText(StringUtils.formatVideoTime(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records whether the video was playing when the drag began, and pauses it so the
                // timer does not move the thumb during the drag. Pending fades are cancelled so
                // the controls stay visible.
                wasPlaying = false;
                cancelControlsRunnables();
                if (mPlayer != null && mPlayer.getPlayWhenReady()) {
                    wasPlaying = true;
                    pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The timer is stopped before seeking so it cannot overwrite the dropped position,
                // then restarted. Playback resumes only if it was running when the drag began, and
                // the controls fade after 3 s.
                stopTimeTimer();
                if (mPlayer != null) {
                    mPlayer.seekTo(seekBar.getProgress());
                    startTimeTimer();
                    if (wasPlaying) {
                        play();
                        hideControls(3000);
                        wasPlaying = false;
                    }
                }
            }
        });
    }

    private void initSpinners() {

        // Entry 0 of each spinner array is a disabled header row (see initAdapter). The speed
        // spinner starts on index 3.
        final String[] speeds = getResources().getStringArray(R.array.speed_values);
        ArrayAdapter<String> adapterStreaming = initAdapter(speeds);
        adapterStreaming.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoSpinnerSpeed.setAdapter(adapterStreaming);
        // The handler is attached only after the initial selection is set. The checks inside it
        // still guard any later callback for that selection.
        videoSpinnerSpeed.setOnItemSelectedListener(null);
        videoSpinnerSpeed.setSelection(3);
        videoSpinnerSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The header row at index 0 is ignored. An entry such as "1.5x" becomes 1.5f once
                // the "x" is removed. The speed is applied only when a listener exists and the
                // value differs from the current speed.
                if (position > 0) {
                    String value = speeds[position].replace("x", "");
                    if (mPlayer != null && mListener != null && Float.valueOf(value) != mVideoPlaybackSpeed) {
                        mVideoPlaybackSpeed = Float.valueOf(value);
                        mPlayer.setPlaybackSpeed(mVideoPlaybackSpeed);
                        playVideo();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        videoSpinnerSpeed.getBackground().setColorFilter(ContextCompat.getColor(this.mContext, R.color.White), PorterDuff.Mode.SRC_ATOP);
        videoSpinnerSpeed.setSpinnerEventsListener(initSpinnerEvent());
        // Quality spinner positions are the stored quality value plus one, because index 0 is the
        // header. For example, a stored raw value of 0 selects position 1, and choosing position 2
        // stores 1.
        final String[] qualities = getResources().getStringArray(R.array.video_quality);
        ArrayAdapter<String> adapterQuality = initAdapter(qualities);
        adapterQuality.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoSpinnerQuality.setAdapter(adapterQuality);
        videoSpinnerQuality.setOnItemSelectedListener(null);
        videoSpinnerQuality.setSelection(UserDefaults.getQualityStreaming().rawValue() + 1);
        videoSpinnerQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the quality already in use does nothing. Any other choice stores the
                // new quality and asks the listener to switch the current video.
                if (position <= 0) return;
                if (mListener != null && position != UserDefaults.getQualityStreaming().rawValue() + 1) {
                    stopTimeTimer();
                    UserDefaults.updateQualityStreaming(position - 1);
                    // Before the switch, the player is told to keep playing and wasPlaying is set,
                    // so handleStateReady plays the new source. Clearing mMediaSource makes the
                    // next loadVideo build a fresh source.
                    savePlayingState();
                    mPlayer.setPlayWhenReady(true);
                    wasPlaying = true;
                    mMediaSource = null;
                    cancelControlsRunnables();
                    showControls();
                    // Saves the current position so that handleStateReady can seek back there once
                    // the new quality is ready.
                    previousProgression = getCurrentProgress();
                    LessonManager.Quality quality = LessonManager.Quality.create(position - 1);
                    mListener.changeQualityForCurrentVideo(quality);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        videoSpinnerQuality.setSpinnerEventsListener(initSpinnerEvent());
    }

    /**
     * Adapter in which row 0 cannot be selected and is drawn grey in the dropdown. All other rows
     * are drawn black.
     */
    private ArrayAdapter<String> initAdapter(final String[] myDatas) {
        return new ArrayAdapter<String>(mContext, R.layout.spinner_item, myDatas) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
    }

    /**
     * While a spinner's dropdown is open, pending show or hide fades are cancelled so the controls
     * stay under it. When it closes, the controls fade out after 2.5 s.
     */
    private ListenableSpinner.OnSpinnerEventsListener initSpinnerEvent() {
        return new ListenableSpinner.OnSpinnerEventsListener() {

            @Override
            public void onSpinnerOpened(AppCompatSpinner spinner) {
                cancelControlsRunnables();
            }

            @Override
            public void onSpinnerClosed(AppCompatSpinner spinner) {
                hideControls(2500);
            }
        };
    }

    /**
     * A downloaded video in the DOWNLOADED state takes priority over the URL. If the same source
     * is already loaded, the player is only moved to the saved progression (unless fromStart) and
     * play() is called. Otherwise the new source is prepared and loaded. When the URL is null and
     * there is no usable download, only the title, controls and quality spinner are refreshed.
     */
    public void reloadPlayer(String videoURL, DownloadedVideo downloadedVideo, boolean autoPlay, boolean fromStart) {
        Log.d(TagUtils.tag(this), "reloadPlayer");
        // Syncs the spinner with the stored quality, which may have changed since the view was
        // built. The same plus-one offset for the header row applies.
        videoSpinnerQuality.setSelection(UserDefaults.getQualityStreaming().rawValue() + 1);
        if (mListener != null)
            videoTextviewTitle.setText(mListener.titleForCurrentVideo());
        if (isFullscreen || CourseDetailsActivity.isTabletLayout) {
            displayFullscreenControls();
        }
        if (downloadedVideo != null && downloadedVideo.getState() == DownloadedVideo.State.DOWNLOADED) {
            // Downloads are matched by object identity, not by content. A different
            // DownloadedVideo instance for the same lesson therefore goes through a full reload.
            if (downloadedVideo == mDownloadedVideo) {
                if (autoPlay) {
                    mImageViewCoursePreview.setVisibility(View.GONE);
                    if (!fromStart && mListener != null) {
                        // The seek happens before play() so that playback starts from the saved
                        // progression, not from the current position.
                        mPlayer.seekTo(mListener.progressionForCurrentVideo());
                    }
                    play();
                }
            } else {
                // Sets wasPlaying instead of starting playback at once. Playback begins in
                // handleStateReady when the new source first reports ready.
                preparePlayer(downloadedVideo, fromStart);
                if (autoPlay)
                    wasPlaying = true;
                mMediaSource = null;
                loadVideo();
            }
        } else {
            if (videoURL != null) {
                // URLs are compared without regard to case, so two URLs that differ only in letter
                // case count as the same video and are not reloaded.
                if (mCurrentVideoURL != null && mCurrentVideoURL.equalsIgnoreCase(videoURL)) {
                    if (autoPlay) {
                        mImageViewCoursePreview.setVisibility(View.GONE);
                        if (!fromStart && mListener != null) {
                            mPlayer.seekTo(mListener.progressionForCurrentVideo());
                        }
                        play();
                    }
                } else {
                    preparePlayer(videoURL, fromStart);
                    if (autoPlay) wasPlaying = true;
                    mMediaSource = null;
                    loadVideo();
                }
            }
        }
    }

    public void displayPreviewImageWithURL(String urlImage) {
        mImageViewCoursePreview.setVisibility(VISIBLE);
        Picasso.with(mContext).load(urlImage).into(mImageViewCoursePreview);
    }

    /**
     * Records a streaming source without loading it, and clears mDownloadedVideo so that loadVideo
     * takes the URL branch. The start position comes from the listener unless playFromStart is
     * true or there is no listener, in which case it is 0.
     */
    public void preparePlayer(String url, boolean playFromStart) {
        stopTimeTimer();
        mDownloadedVideo = null;

        mCurrentVideoURL = url;
        mVideoUri = Uri.parse(HTTPClient.resourceURL(url));
        mVideoPosition = 0;
        if (!playFromStart && mListener != null)
            mVideoPosition = mListener.progressionForCurrentVideo();
        mVideoPlaying = false;
    }

    /**
     * Same as the two-argument form, but leaves mVideoPlaying true, so loadVideo calls play() once
     * it has prepared the source.
     */
    public void preparePlayer(String url, boolean playFromStart, boolean autoPlay) {
        preparePlayer(url, playFromStart);
        mVideoPlaying = true;

    }

    /**
     * Records a downloaded source. It clears the URL and URI so that loadVideo takes the
     * decrypting branch, and the start position is handled as in the URL overload.
     */
    public void preparePlayer(DownloadedVideo downloadedVideo, boolean playFromStart) {
        stopTimeTimer();
        mDownloadedVideo = downloadedVideo;

        mCurrentVideoURL = null;
        mVideoUri = null;
        mVideoPosition = 0;
        if (!playFromStart && mListener != null)
            mVideoPosition = mListener.progressionForCurrentVideo();
        mVideoPlaying = false;
    }

    /**
     * Same as the two-argument download form, with mVideoPlaying left true so that loadVideo calls
     * play().
     */
    public void preparePlayer(DownloadedVideo downloadedVideo, boolean playFromStart, boolean autoPlay) {
        preparePlayer(downloadedVideo, playFromStart);
        mVideoPlaying = true;
    }

    /**
     * The progress spinner and the play button take turns in the same place, so showing one hides
     * the other.
     */
    public void showLoading(boolean loading) {
        if (loading) {
            mProgressBar.setVisibility(VISIBLE);
            mPlayButton.setVisibility(INVISIBLE);
        } else {
            mProgressBar.setVisibility(INVISIBLE);
            mPlayButton.setVisibility(VISIBLE);
        }
    }

    /**
     * A URL source is built only when none exists yet. A valid download is rebuilt on each call,
     * and the URI branch wins when both are set. Nothing is prepared when neither source is
     * present, and the loading spinner stays visible.
     */
    public void loadVideo() {
        initPlayerIfNeeded();
        mProgressBar.setVisibility(VISIBLE);
        mPlayButton.setVisibility(INVISIBLE);
        if ((mMediaSource == null && mVideoUri != null)
                || (mDownloadedVideo != null && mDownloadedVideo.isValid())) {
            if (mVideoUri != null) {
                mMediaSource = new ExtractorMediaSource(
                        mVideoUri, mediaDataSourceFactory, new DefaultExtractorsFactory(), mainHandler, eventLogger);
            } else if (mDownloadedVideo != null && mDownloadedVideo.isValid()) {
                mMediaSource = new ExtractorMediaSource(
                        Uri.parse(mDownloadedVideo.getDownloadUrl()), new VideoDecryptFactory(mContext, mDownloadedVideo), new DefaultExtractorsFactory(), mainHandler, eventLogger);
            }
            isPlayerReady = false;
            // Prepares without resetting the position but with state reset. The real start
            // position is applied later in handleStateReady, after the duration is known.
            mPlayer.seekTo(0);
            mPlayer.setPlaybackSpeed(mVideoPlaybackSpeed);
            mPlayer.prepare(mMediaSource, false, true);
            if (mVideoPlaying) {
                play();
            }
        }
    }

    /**
     * Before the first ready state, this only sets wasPlaying, and handleStateReady turns that
     * into play() when the source is ready.
     */
    public void playWhenReady() {
        if (isPlayerReady) {
            play();
            mImageViewCoursePreview.setVisibility(View.GONE);
        } else {
            wasPlaying = true;
        }
    }

    /**
     * Starts the player itself: the position timer, a progress report to the listener,
     * playWhenReady, hiding the preview image and updating the button icon.
     */
    public void playVideo() {
        if (mPlayer != null) {
            startTimeTimer();
            updateProgressForCurrentVideo();
            mPlayer.setPlayWhenReady(true);
            mImageViewCoursePreview.setVisibility(View.GONE);
            reloadPlayButton();
        }
    }


    /**
     * Only notifies the listener. It does not change the player's state, so playback begins only
     * if the code handling onPlay starts it.
     */
    private void play() {
        if (mListener != null) {
            mListener.onPlay();
        }
    }

    /**
     * Stops the position timer first so the seek bar freezes at the paused position, then updates
     * the button icon and notifies the listener.
     */
    public void pause() {
        stopTimeTimer();
        if (mPlayer != null)
            mPlayer.setPlayWhenReady(false);
        reloadPlayButton();
        if (mListener != null)
            mListener.onPauseAction();
    }

    public boolean isPlayerReleased() {
        return mPlayer == null;
    }

    /**
     * After release, mPlayer and mMediaSource are both null. isPlayerReleased then reports true,
     * and initPlayerIfNeeded or loadVideo will build a new player and source.
     */
    public void releasePlayer() {
        mPlayer.release();
        mPlayer = null;
        mMediaSource = null;
    }


    //
    //  BUTTONS
    //

    private void next() {
        if (mListener != null) {
            mListener.onClickNext();
        }
    }

    private void previous() {
        if (mListener != null) {
            mListener.onClickPrevious();
        }
    }

    /**
     * Skips 20 s ahead, capped at the end. For example, at 50000 ms with a max of 60000 ms, 70000
     * is past the end, so it seeks to 60000. Nothing happens if the video is already at the end.
     */
    private void forward() {
        int newPostion = getCurrentProgress() + CHANGE_TIME;
        if (newPostion <= mVideoSeekbar.getMax()) {
            mPlayer.seekTo(newPostion);
            mVideoSeekbar.setProgress(newPostion);
        } else {
            int millisLeft = mVideoSeekbar.getMax() - getCurrentProgress();
            if (millisLeft > 0) {
                mPlayer.seekTo(mVideoSeekbar.getMax());
                mVideoSeekbar.setProgress(mVideoSeekbar.getMax());
            }
        }

    }

    /**
     * Skips 20 s back, clamped to 0. For example, at 15000 ms the target is -5000, so it seeks to
     * 0.
     */
    private void backward() {
        int newPostion = getCurrentProgress() - CHANGE_TIME;
        if (newPostion >= 0) {
            mPlayer.seekTo(newPostion);
            mVideoSeekbar.setProgress(newPostion);
        } else {
            mPlayer.seekTo(0);
            mVideoSeekbar.setProgress(0);
        }

    }

    /**
     * Stops any existing timer first, so only one runs. Ticks start at once and repeat every 500
     * ms on a background thread, and each tick posts its work to the UI thread. This requires
     * mContext to be an Activity.
     */
    private void startTimeTimer() {
        stopTimeTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = (Activity) mContext;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        int currentProgress = getCurrentProgress();
                        // A position of 0 is skipped. getCurrentProgress also returns 0 for a
                        // missing or unseekable player, so the seek bar is not reset in those
                        // cases.
                        if (currentProgress > 0) {
                            mVideoSeekbar.setProgress(currentProgress);
                            mTextViewCurrentTime.setText(StringUtils.formatVideoTime(currentProgress));
                            // Passing the seek bar max ends the video from here as well as from
                            // STATE_ENDED. The max > 1 check needs the max to have been set to a
                            // real duration.
                            if (currentProgress > mVideoSeekbar.getMax() && mVideoSeekbar.getMax() > 1) {
                                endVideo();
                            }
                            if (mImageViewCoursePreview.getVisibility() != GONE)
                                mImageViewCoursePreview.setVisibility(GONE);

                        }
                    }
                });
            }
        }, 0, 500);
    }

    /**
     * Cancel, purge and null together allow startTimeTimer to create a new Timer later. A
     * cancelled Timer cannot be scheduled again.
     */
    private void stopTimeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Returns the player position in milliseconds, cast to int. The result is 0 when there is no
     * player or the current window cannot be seeked.
     */
    private int getCurrentProgress() {
        int currentProgression = 0;

        if (mPlayer != null && mPlayer.isCurrentWindowSeekable()) {
            long position = mPlayer.getCurrentPosition();
            if (position < 0) {
                Log.d("", "");
            }
            currentProgression = (int) position;
        }
        return currentProgression;
    }

    /**
     * Copies the player's play/pause intent into wasPlaying, for use when the player becomes ready
     * again.
     */
    public void savePlayingState() {
        wasPlaying = mPlayer.getPlayWhenReady();
    }

    /**
     * ButterKnife sends clicks from all seven listed views to this one method, which dispatches on
     * the view id.
     */
    @OnClick({R.id.video_touch, R.id.play_button, R.id.button_backward, R.id.button_next, R.id.button_previous, R.id.button_forward, R.id.video_fullscreen_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_touch:
                onTouchVideo();
                break;
            case R.id.play_button:
                onClickPlay();
                break;
            case R.id.button_backward:
                backward();
                break;
            case R.id.button_previous:
                previous();
                break;
            case R.id.button_forward:
                forward();
                break;
            case R.id.button_next:
                next();
                break;
            case R.id.video_fullscreen_btn:
                fullscrenn();
                break;
        }
    }

    private void fullscrenn() {
        if (mListener != null) {
            mListener.onClickFullScreen();
        }
    }


    /**
     * Toggles the controls. When they are shown while the video plays, they fade out again after
     * 4.5 s. When paused, they stay on screen.
     */
    private void onTouchVideo() {
        cancelControlsRunnables();
        if (mVideoControls.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
            if (mPlayer != null && mPlayer.getPlayWhenReady()) {
                hideControls(4500);
            }
        }
    }

    /**
     * The player's playWhenReady flag decides play versus pause. Starting playback goes through
     * play(), which only notifies the listener, and schedules the controls to hide after 4.5 s.
     */
    private void onClickPlay() {
        cancelControlsRunnables();
        mImageViewCoursePreview.setVisibility(View.GONE);
        if (mPlayer != null && mPlayer.getPlayWhenReady()) {
            pause();
        } else {
            play();
            hideControls(4500);
        }

    }

    /**
     * Sizes the touch layer to the full display. The header shows only if the controls are already
     * visible, and the icon switches to collapse. The quality spinner's visibility is refreshed
     * only when a listener exists.
     */
    public void displayAllControls() {
        DisplayMetrics display = this.mContext.getResources().getDisplayMetrics();
        videoTouch.setLayoutParams(new RelativeLayout.LayoutParams(display.widthPixels, display.heightPixels));
        if (mVideoControls.getVisibility() == View.VISIBLE) {
            headerVideoLayout.setVisibility(VISIBLE);
            if (mListener != null) {
                updateVideoQualitySpinnerVisibility();
            }
        }
        mImageFullscreen.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_collapse));
        displayFullscreenControls();
    }

    /**
     * Requires a non-null listener. INVISIBLE keeps the spinner's space in the layout, unlike
     * GONE.
     */
    public void updateVideoQualitySpinnerVisibility() {
        if (mListener.isQualityChangeAvailable()) {
            videoSpinnerQuality.setVisibility(VISIBLE);
        } else {
            videoSpinnerQuality.setVisibility(INVISIBLE);
        }
    }


    /**
     * Next and previous depend on the listener and are left unchanged when there is none. The skip
     * buttons are always shown.
     */
    public void displayFullscreenControls() {
        if (mListener != null) {
            if (mListener.isNextAvailable()) {
                mButtonNext.setVisibility(VISIBLE);
            } else {
                mButtonNext.setVisibility(GONE);
            }
            if (mListener.isPreviousAvailable()) {
                mButtonPrevious.setVisibility(VISIBLE);
            } else {
                mButtonPrevious.setVisibility(GONE);
            }
        }
        mButtonBackward.setVisibility(VISIBLE);
        mButtonForward.setVisibility(VISIBLE);
    }

    /**
     * Hides all four navigation and skip buttons, as used for the inline phone layout.
     */
    void hideFullscreenControls() {
        mButtonPrevious.setVisibility(GONE);
        mButtonBackward.setVisibility(GONE);
        mButtonForward.setVisibility(GONE);
        mButtonNext.setVisibility(GONE);
    }

    /**
     * The header fades in only in fullscreen. Inline layouts keep it GONE.
     */
    private void showControls() {
        AnimationsUtils.startFadeInOnView(mVideoControls, 500);
        if (isFullscreen) {
            AnimationsUtils.startFadeInOnView(headerVideoLayout, 500);
        }
    }

    /**
     * The delayed versions post the shared Runnable instances, which lets cancelControlsRunnables
     * remove them. Posting twice without cancelling queues both.
     */
    private void showControls(int delay) {
        mControlsHandler.postDelayed(mRunableShowControls, delay);
    }

    private void hideControls(int delay) {
        mControlsHandler.postDelayed(mRunableHideControls, delay);
    }


    private void hideControls() {
        AnimationsUtils.startFadeOutOnView(mVideoControls, 500, true);
        if (isFullscreen) {
            AnimationsUtils.startFadeOutOnView(headerVideoLayout, 500, true);
        }
    }

    /**
     * Creates the two Runnable instances once, so that the same objects are posted and later
     * removed from mControlsHandler.
     */
    private void initRunnables() {
        this.mRunableShowControls = new Runnable() {
            @Override
            public void run() {
                showControls();
            }
        };

        this.mRunableHideControls = new Runnable() {
            @Override
            public void run() {
                hideControls();
            }
        };
    }

    /**
     * Removes both pending fades. Callers run this before any user-driven change to the controls,
     * so an older delayed fade cannot undo it.
     */
    private void cancelControlsRunnables() {
        mControlsHandler.removeCallbacks(mRunableHideControls);
        mControlsHandler.removeCallbacks(mRunableShowControls);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    // Pause and save progress when the window loses focus, except in multi-window mode.
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // mContext must be an Activity here, as in the timer. The multi-window check exists only
        // from API 24 (N).
        Activity activity = (Activity) mContext;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode())) {
            return;
        }
        if (!hasWindowFocus) {
            pause();
            if (mTimer != null) mTimer.cancel();
            // Progress is saved only past 100 ms. This matches the 100 ms threshold below which
            // handleStateReady treats a video as not started.
            if (getCurrentProgress() > 100)
                updateProgressForCurrentVideo();
        }
    }

    /**
     * Reports the position to the listener. A position beyond the seek bar max is reported as 0,
     * so a finished video is stored as unstarted: with a max of 60000 ms, a position of 60200 ms
     * reports 0.
     */
    private void updateProgressForCurrentVideo() {
        int currentProgression = getCurrentProgress();
        if (currentProgression > mVideoSeekbar.getMax()) {
            currentProgression = 0;
        }
        if (mListener != null) {
            mListener.onUpdateProgression(currentProgression);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * The error toast is shown only while a network connection exists. Errors that happen offline
     * produce no message.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (NetworkUtils.isConnected(mContext)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_loading_video), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    /**
     * STATE_ENDED ends the video. STATE_READY either runs the one-time setup or, on later ready
     * states such as after buffering or a seek, only hides the loading spinner.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                Log.d(TagUtils.tag(this), "STATE_BUFFERING");
                break;
            case ExoPlayer.STATE_ENDED:
                Log.d(TagUtils.tag(this), "STATE_ENDED");
                endVideo();
                break;
            case ExoPlayer.STATE_IDLE:
                Log.d(TagUtils.tag(this), "STATE_IDLE");
                break;
            case ExoPlayer.STATE_READY:
                // The one-time setup also requires CourseDetailsActivity.isVideoAvailable. While
                // that flag is false, a ready source only hides the spinner and isPlayerReady
                // stays false.
                if (!isPlayerReady && CourseDetailsActivity.isVideoAvailable) {
                    isPlayerReady = true;
                    handleStateReady();
                } else {
                    showLoading(false);
                }
                break;
            default:
                Log.d(TagUtils.tag(this), "STATE_UNKNOWN");
                break;
        }

    }

    /**
     * Runs once per prepared source. It reapplies the speed, swaps the spinner for the play
     * button, sets the seek bar range to the duration in milliseconds, then picks the start
     * position and play state.
     */
    private void handleStateReady() {
        Crashlytics.log("Player is ready to play");
        mPlayer.setPlaybackSpeed(mVideoPlaybackSpeed);
        mProgressBar.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);
        mVideoSeekbar.setProgress(0);
        mTextViewTotalTime.setText(StringUtils.formatVideoTime((int) mPlayer.getDuration()));
        mVideoSeekbar.setMax((int) mPlayer.getDuration());
        boolean isResuming = false;
        // mVideoPosition, the start that preparePlayer set (0 for a video played from its start),
        // serves the first ready state of the new source only. After releasePlayer, the reload of
        // the same source resumes at the saved progression.
        int startPosition = mVideoPosition;
        mVideoPosition = -1;
        // A pending quality-switch position wins over everything else and is then cleared, so
        // later reloads fall back to the normal resume rules.
        if (previousProgression != -1) {
            mPlayer.seekTo(previousProgression);
            previousProgression = -1;
        } else {
            // A saved position of 100 ms or less counts as not started, and the player seeks to
            // 100 ms. For example, a start of 0 (fromStart) gives 100. A start of -1 reads the
            // listener's value, such as 45000, which resumes there.
            int progression = 100;
            if (mListener != null) {
                int currentProgress = startPosition != -1 ? startPosition : mListener.progressionForCurrentVideo();
                if (currentProgress > 100) {
                    isResuming = true;
                    progression = currentProgress;
                }
            }
            Log.d(TagUtils.tag(this), "Video prepared will set progression : " + progression);
            mPlayer.seekTo(progression);
            mVideoSeekbar.setProgress((int) mPlayer.getCurrentPosition());
            mTextViewCurrentTime.setText(StringUtils.formatVideoTime(((int) mPlayer.getCurrentPosition())));
            Log.d(TagUtils.tag(this), "player progression : " + mPlayer.getCurrentPosition());
        }

        // A pending play request wins and starts playback with the controls fading after 2.5 s.
        // Otherwise a resumed video shows the larger resume button in place of the play icon.
        if (wasPlaying) {
            play();
            wasPlaying = false;
            hideControls(2500);
            mImageViewCoursePreview.setVisibility(View.GONE);
        } else if (isResuming) {
            mPlayButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.resume_btn));
            ViewGroup.LayoutParams param = mPlayButton.getLayoutParams();
            param.width = (int) mContext.getResources().getDimension(R.dimen.resume_btn);
            param.height = (int) mContext.getResources().getDimension(R.dimen.resume_btn);
            mPlayButton.setLayoutParams(param);
        }
    }

    /**
     * Saves progress before the timer stops. If there is a next lesson, the listener is asked to
     * move to it; otherwise the video pauses, fullscreen is left through the listener, and the
     * controls stay visible.
     */
    private void endVideo() {
        updateProgressForCurrentVideo();
        stopTimeTimer();
        if (mListener != null && mListener.isNextAvailable()) {
            showControls();
            next();
        } else {
            pause();
            if (isFullscreen) {
                if (mListener != null) {
                    mListener.onClickFullScreen();
                }
            }
            showControls();
        }
    }

    /**
     * The phone layout always goes fullscreen in landscape and inline in portrait. The tablet
     * layout follows CourseDetailsActivity.isFullScreen. isFullscreen drives the header fades and
     * the play button size.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (CourseDetailsActivity.isTabletLayout) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isFullscreen = false;
                if (CourseDetailsActivity.isFullScreen) {
                    changeLayoutToLandscape();
                    isFullscreen = true;
                } else {
                    changeLayoutToLandscapeTablet(dontNeedAnimation);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait fullscreen on a tablet fills the display but keeps isFullscreen as it
                // was before the rotation.
                if (CourseDetailsActivity.isFullScreen) {
                    changeLayoutToPortraitFullScreen();
                } else {
                    isFullscreen = false;
                    changeLayoutToPortrait(dontNeedAnimation);
                }
            }
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isFullscreen = true;
                changeLayoutToLandscape();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isFullscreen = false;
                changeLayoutToPortrait(dontNeedAnimation);
            }
        }
    }


    /**
     * Inline tablet layout: 60% of the display width at 16:9. For example, 2560 px wide gives 1536
     * × 864. With needAnimation it animates over 300 ms; without it, it resizes at once.
     */
    public void changeLayoutToLandscapeTablet(boolean needAnimation) {
        DisplayMetrics display = this.mContext.getResources().getDisplayMetrics();

        int width = (int) (display.widthPixels * 0.6);
        int height = width * 9 / 16;
        if (needAnimation) {
            VideoFullAnimLandscapeInv myAnim = new VideoFullAnimLandscapeInv(this, height, display.heightPixels, width, display.widthPixels);
            myAnim.setInterpolator(new LinearInterpolator());
            myAnim.setDuration(300);
            this.startAnimation(myAnim);
        } else {
            this.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }

        mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        videoTouch.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        headerVideoLayout.setVisibility(GONE);
        mImageFullscreen.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_expand));
        reloadPlayButton();
        hideFullscreenControls();
        reloadPlayButton();
        reloadFullscreenButtonAvailability();
    }

    /**
     * Resizes only the player surface and the touch layer. The outer view keeps its current size.
     */
    public void updateVideoSize(int width, int height) {
        mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        videoTouch.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }


    /**
     * Full display width at 16:9, using integer division: 1080 px gives 1080 * 9 / 16 = 607. The
     * skip and navigation buttons stay visible in the tablet layout and are hidden on phones.
     */
    public void changeLayoutToPortrait(boolean needAnimation) {
        DisplayMetrics display = this.mContext.getResources().getDisplayMetrics();

        int width = display.widthPixels;
        int height = width * 9 / 16;

        if (needAnimation) {
            VideoFullAnimPortraitInv myAnim = new VideoFullAnimPortraitInv(this, height, display.heightPixels);
            myAnim.setInterpolator(new LinearInterpolator());
            myAnim.setDuration(300);
            this.startAnimation(myAnim);
        } else {
            this.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }

        mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        videoTouch.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        headerVideoLayout.setVisibility(GONE);
        mImageFullscreen.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_expand));
        reloadPlayButton();
        if (!CourseDetailsActivity.isTabletLayout) {
            hideFullscreenControls();
        }
        reloadPlayButton();
        reloadFullscreenButtonAvailability();
    }

    /**
     * Fills the display with the view, the surface and the touch layer. The header appears only if
     * the controls are currently visible.
     */
    public void changeLayoutToLandscape() {
        DisplayMetrics display = this.mContext.getResources().getDisplayMetrics();
        this.setLayoutParams(new RelativeLayout.LayoutParams(display.widthPixels, display.heightPixels));
        mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(display.widthPixels, display.heightPixels));
        videoTouch.setLayoutParams(new RelativeLayout.LayoutParams(display.widthPixels, display.heightPixels));
        if (mVideoControls.getVisibility() == View.VISIBLE) {
            headerVideoLayout.setVisibility(VISIBLE);
        }
        mImageFullscreen.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_collapse));
        reloadPlayButton();
        displayFullscreenControls();
        reloadFullscreenButtonAvailability();
    }

    /**
     * Fills the display with the view and surface, then shows the full control set through
     * displayAllControls, which also sizes the touch layer.
     */
    void changeLayoutToPortraitFullScreen() {
        DisplayMetrics display = this.mContext.getResources().getDisplayMetrics();
        this.setLayoutParams(new RelativeLayout.LayoutParams(display.widthPixels, display.heightPixels));
        mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(display.widthPixels, display.heightPixels));
        displayAllControls();
        reloadPlayButton();
        reloadFullscreenButtonAvailability();
    }

    /**
     * On a tablet device that is not using the tablet layout, the fullscreen button is disabled
     * and drawn at 40% opacity. Otherwise it is enabled and fully opaque.
     */
    void reloadFullscreenButtonAvailability() {
        if (!CourseDetailsActivity.isTabletLayout && ScreenUtils.isTablet()) {
            videoFullscreenButton.setEnabled(false);
            videoFullscreenButton.setAlpha((float) 0.4);
        } else {
            videoFullscreenButton.setEnabled(true);
            videoFullscreenButton.setAlpha((float) 1.0);
        }
    }

    /**
     * Sets the button size from isFullscreen. The icon is updated only when a player exists, and
     * in that case the listener must be non-null.
     */
    private void reloadPlayButton() {
        ViewGroup.LayoutParams param = mPlayButton.getLayoutParams();
        if (isFullscreen) {
            param.width = (int) mContext.getResources().getDimension(R.dimen.play_btn_fullscren);
            param.height = (int) mContext.getResources().getDimension(R.dimen.play_btn_fullscren);
        } else {
            param.width = (int) mContext.getResources().getDimension(R.dimen.play_btn_portrait);
            param.height = (int) mContext.getResources().getDimension(R.dimen.play_btn_portrait);
        }

        if (mPlayer != null) {
            // The resume image and its larger size apply only inline, when the listener's saved
            // progress is over 100 ms and the player is not set to play. Otherwise the icon
            // follows playWhenReady.
            if (!isFullscreen && mListener.progressionForCurrentVideo() > 100 && !mPlayer.getPlayWhenReady()) {
                mPlayButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.resume_btn));
                param.width = (int) mContext.getResources().getDimension(R.dimen.resume_btn);
                param.height = (int) mContext.getResources().getDimension(R.dimen.resume_btn);
            } else if (!mPlayer.getPlayWhenReady()) {
                mPlayButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_play));
            } else {
                mPlayButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_pause));
            }
        }
        mPlayButton.setLayoutParams(param);
    }


    /**
     * Callbacks to the host. Positions passed in either direction are in milliseconds;
     * progressionForCurrentVideo supplies the resume point, onUpdateProgression receives the saved
     * position, onPlay is the only way play() starts playback, and changeQualityForCurrentVideo
     * receives the quality picked in the spinner.
     */
    public interface VideoDetailsViewListener {
        int progressionForCurrentVideo();

        String titleForCurrentVideo();

        void onUpdateProgression(int progression);

        void onWillPlay();

        void onPlay();

        void onPauseAction();

        void onClickFullScreen();

        void onClickNext();

        void onClickPrevious();

        boolean isNextAvailable();

        boolean isPreviousAvailable();

        boolean isQualityChangeAvailable();

        void changeQualityForCurrentVideo(LessonManager.Quality quality);
    }
}
