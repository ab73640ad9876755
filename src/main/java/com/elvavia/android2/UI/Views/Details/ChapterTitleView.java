package com.elvavia.android2.UI.Views.Details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.R;

/**
 * Chapter header row of the chapters list. The title view is public because ChaptersCustomAdapter,
 * in another package, fills it.
 */
public class ChapterTitleView extends RelativeLayout {

    @BindView(R.id.chapter_title_textview)
    public TextView chapterTitleTextView;

    private Context mContext;
    private LayoutInflater mInflater;

    public ChapterTitleView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ChapterTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ChapterTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public void init() {
        // Inflation must come before bind, which looks up the inflated id.
        mInflater.inflate(R.layout.view_chapter_title, this, true);
        ButterKnife.bind(this);
    }
}
