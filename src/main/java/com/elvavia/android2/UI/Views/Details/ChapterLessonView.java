/*
 * Row view for one lesson. It inflates the lesson row layout into itself, binds the eye icon,
 * title, duration, download area and download button, and hands them out through getters so the
 * caller can fill and wire them.
 */
package com.elvavia.android2.UI.Views.Details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.R;

public class ChapterLessonView extends RelativeLayout {

    @BindView(R.id.lesson_eye_imageview)
    ImageView imageViewEye;

    @BindView(R.id.lesson_title_textview)
    TextView textViewTitle;

    @BindView(R.id.lesson_duration_textview)
    TextView textViewDuration;

    /**
     * Returned by getDownloadButton; downloadButtonView below is a separate bound view.
     */
    @BindView(R.id.lesson_download_btn)
    RelativeLayout dowloadButton;

    @BindView(R.id.download_button_view)
    DownloadButtonView downloadButtonView;



    private Context mContext;
    private LayoutInflater mInflater;

    public ChapterLessonView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ChapterLessonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ChapterLessonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * Every constructor calls this. Inflating with attachToRoot true puts the row's views under
     * this layout so bind can find them by id. A missing id makes bind throw, so the row layout
     * must hold all five ids.
     */
    public void init() {
        mInflater.inflate(R.layout.row_lesson, this, true);
        ButterKnife.bind(this);
    }

    public ImageView getImageViewEye() {
        return imageViewEye;
    }

    public TextView getTextViewTitle() {
        return textViewTitle;
    }

    public TextView getTextViewDuration() {
        return textViewDuration;
    }

    public RelativeLayout getDownloadButton () {
        return dowloadButton;
    }


    public DownloadButtonView getDownloadButtonView() {
        return downloadButtonView;
    }
}
