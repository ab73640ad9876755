/*
 * Shows a course card whose inner content view the user can drag sideways. Touches are handled
 * only while a swipe listener is set, and a move shifts contentView by the finger's horizontal
 * travel. On release a near-zero offset counts as a tap. A leftward drag past 1/2.5 of the width
 * animates the content off and then reports a swipe, and any other drag springs back.
 */
package com.elvavia.android2.UI.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import carbon.widget.CardView;

import com.elvavia.android2.R;
import com.elvavia.android2.UI.Adapters.Courses.CoursesRecyclerAdapter;

public class CourseHorizontalCardView extends CardView {

	@BindView(R.id.contentView) LinearLayout contentView;

	private Context mContext;

	private LayoutInflater mInflater;

	private CoursesRecyclerAdapter.OnCardViewSwipeListener swipeListener;

	/**
	 * X position of the last ACTION_DOWN, used as the origin for the drag offset.
	 */
	private float startX = 0f;
	
	public CourseHorizontalCardView(Context context) {
		super(context);
		
		mContext = context;
		mInflater = LayoutInflater.from(context);
		
		init();
	}

	public CourseHorizontalCardView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    mContext = context;
		mInflater = LayoutInflater.from(context);
	    
		init();
	}

    public CourseHorizontalCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mContext = context;
		mInflater = LayoutInflater.from(context);
        
		init();
    }
	
    private void init() {

        // attachToRoot true adds the layout as this card's child, and ButterKnife.bind must come
        // after it so contentView can be found.
        mInflater.inflate(R.layout.cardview_course_horizontal, this, true);
		ButterKnife.bind(this);

		addDragGesture();

    }

	private void addDragGesture() {

		this.setOnTouchListener((v, event) -> {
			boolean catchTouch = true;
			// Without a listener the touch is not consumed, so it passes on to other handlers.
			if (swipeListener == null) {
				catchTouch = false;
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// An offset under 10 px counts as a tap; the tap fires before the swipe
					// decision below, so the content still springs back.
					if (Math.abs(contentView.getTranslationX()) < 10f) if (swipeListener != null)
						swipeListener.onClickCard();
					// Example: width 500 gives a threshold of 200, so a leftward drag of 250
					// (translation -250) swipes fully. Rightward drags give a positive translation
					// and always spring back.
					if (-contentView.getTranslationX() > contentView.getWidth() / 2.5) {
						fullSwipe();
					} else {
						swipeBack();
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Dragging left makes delta positive and the translation negative.
					float delta = startX - event.getX(0);
					contentView.setTranslationX(-delta);
				} else {
					// Other actions such as ACTION_CANCEL return the content to its rest position.
					swipeBack();
				}
			}
			return catchTouch;
		});

	}

	public void swipeBack() {
		contentView.animate().translationX(0);
	}

	private void fullSwipe() {
		// The listener is told only after the slide-out animation ends, and the content stays
		// off-screen until swipeBack is called.
		contentView.animate().translationX(-contentView.getWidth()).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (swipeListener != null) swipeListener.onCardViewSwipe();
			}
		});
	}

	public void setOnCardViewSwipeListener(CoursesRecyclerAdapter.OnCardViewSwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}
}
