/*
 * Course information panel that fills six title and content text pairs from a Course: description,
 * objectives, prerequisites, audience, author and publication date. initView makes a pair visible
 * only when its Course field is non-empty, rendering the text as HTML through StringUtils and
 * making links tappable; otherwise the pair keeps the visibility the inflated layout gave it. The
 * view fields are bound by init, which every constructor calls after setting the inflater.
 */
package com.elvavia.android2.UI.Views.Details;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.Utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MoreDetailsView extends RelativeLayout {

  private Course mCourse;


  @BindView(R.id.descriptionTitle)
  TextView descriptionTitle;

  @BindView(R.id.descriptionContent)
  TextView descriptionContent;

  @BindView(R.id.objectifsTitle)
  TextView objectifsTitle;

  @BindView(R.id.objectifsContent)
  TextView objectifsContent;

  @BindView(R.id.prerquisTitle)
  TextView prerquisTitle;

  @BindView(R.id.prerquisContent)
  TextView prerquisContent;

  @BindView(R.id.publicConcerneTitle)
  TextView publicConcerneTitle;

  @BindView(R.id.publicConcerneContent)
  TextView publicConcerneContent;

  @BindView(R.id.authorTitle)
  TextView authorTitle;

  @BindView(R.id.authorContent)
  TextView authorContent;

  @BindView(R.id.dateTitle)
  TextView dateTitle;

  @BindView(R.id.dateContent)
  TextView dateContent;

  public MoreDetailsView(Context context) {
    super(context);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  public MoreDetailsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();

  }

  public MoreDetailsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    init();
  }

  /**
   * These are declared below the constructors but assigned in them before init, which reads
   * mInflater.
   */
  private LayoutInflater mInflater;
  private Context mContext;

  public void init() {
    mInflater.inflate(R.layout.view_more_details, this, true);
    ButterKnife.bind(this);
  }

  /**
   * course and each of its string getters must be non-null, since isEmpty is called on them
   * directly. A later call only adds visibility, so a pair shown earlier is not hidden when its
   * field has become empty.
   */
  public void initView(Course course) {
    mCourse = course;

    if (!mCourse.getDescription().isEmpty()) {
      descriptionContent.setText(StringUtils.fromHtml(mCourse.getDescription()));
      setVisibility(descriptionTitle, descriptionContent);
    }

    if (!mCourse.getObjectifs().isEmpty()) {
      objectifsContent.setText(StringUtils.fromHtml(mCourse.getObjectifs()));
      setVisibility(objectifsTitle, objectifsContent);
    }

    if (!mCourse.getPrerquis().isEmpty()) {
      prerquisContent.setText(StringUtils.fromHtml(mCourse.getPrerquis()));
      setVisibility(prerquisTitle, prerquisContent);
    }

    if (!mCourse.getPublic_concerne().isEmpty()) {
      publicConcerneContent.setText(StringUtils.fromHtml(mCourse.getPublic_concerne()));
      setVisibility(publicConcerneTitle, publicConcerneContent);
    }

    if (!mCourse.getAuthor().isEmpty()) {
      authorContent.setText(StringUtils.fromHtml(mCourse.getAuthor()));
      setVisibility(authorTitle, authorContent);
    }

    // The date is passed through fromHtml and back to a String before parsing, so any markup
    // around it is stripped. Text in year-month-day'T'hour:minute:second form is shown as
    // day/month/year. parse reads from the start and ignores trailing text. Text that does not fit
    // the pattern is only logged and leaves the date pair unchanged.
    if (!mCourse.getPublication_date().isEmpty()) {
      SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");

      String Date_Content = String.valueOf(StringUtils.fromHtml(mCourse.getPublication_date()));

      Date m_Date_Content;
      try {
        m_Date_Content = inputFormat.parse(Date_Content);
        String Date_Convert = displayFormat.format(m_Date_Content);

        dateContent.setText(Date_Convert);
        setVisibility(dateTitle, dateContent);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Shows both views and installs LinkMovementMethod on the content view so links in the HTML text
   * respond to taps.
   */
  private void setVisibility(TextView mTitle, TextView mContent) {
    mTitle.setVisibility(View.VISIBLE);
    mContent.setVisibility(View.VISIBLE);
    mContent.setMovementMethod(LinkMovementMethod.getInstance());

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

}
