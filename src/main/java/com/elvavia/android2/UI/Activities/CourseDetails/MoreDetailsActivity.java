/*
 * Shows the extended details of one course. The course id arrives as an intent extra and is looked
 * up through CourseManager, then initView fills six title and content pairs of text views. Each
 * section is revealed only when its source string is non-empty: its HTML is converted for display
 * and its links are made tappable. The publication date is reformatted before it is shown, and the
 * toolbar's up arrow closes the activity.
 */
package com.elvavia.android2.UI.Activities.CourseDetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Views.Details.BaseDetailsView;
import com.elvavia.android2.Utils.StringUtils;
import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MoreDetailsActivity extends AppCompatActivity {
    @BindView(R.id.toolbarMoreDetails)
    TextView toolbarMoreDetails;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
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
    /**
     * Course resolved from the intent extra in onCreate; initView reads it straight away, so it
     * has to be assigned before initView runs.
     */
    private Course mCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_details);
        // Binding has to follow setContentView, because the fields are looked up in the inflated
        // layout. It also has to precede setSupportActionBar, which reads the bound toolbar field.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        String id = intent.getStringExtra(BaseDetailsView.IDENTIFIER);
        mCourse = CourseManager.findCourseByID(id);
        initView();
    }

    /**
     * Every block follows one pattern: a section is filled and revealed only when its string is
     * non-empty, so empty fields keep whatever visibility the layout gives them. Each getter's
     * result is used directly with isEmpty, so each is expected to return a non-null string.
     */
    private void initView() {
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

        // The stored value is read in yyyy-MM-dd'T'HH:mm:ss form and shown as dd/MM/yyyy, dropping
        // the time. It passes through fromHtml first so HTML entities are decoded, and
        // String.valueOf turns the styled result into plain text for parsing.
        if (!mCourse.getPublication_date().isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat sdfs = new SimpleDateFormat("dd/MM/yyyy");
            Date dt = null;
            String testaff = String.valueOf(StringUtils.fromHtml(mCourse.getPublication_date()));
            try {
                // parse(String) reads from the start of the text and ignores anything left after
                // the seconds field, so a trailing suffix does not fail. On a ParseException the
                // date row is never revealed and the screen simply omits the date.
                dt = sdf.parse(testaff);
                testaff = sdfs.format(dt);
                dateContent.setText(testaff);
                setVisibility(dateTitle, dateContent);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Adds a Crashlytics breadcrumb each time the screen comes to the foreground, so crash
        // logs show that this activity was active.
        Crashlytics.log("[" + getLocalClassName() + "] onResume");
    }

    /**
     * Reveals a section's title and content together. LinkMovementMethod makes links produced by
     * fromHtml respond to taps; callers set the content text before calling this.
     */
    private void setVisibility(TextView mTitle, TextView mContent) {
        mTitle.setVisibility(View.VISIBLE);
        mContent.setVisibility(View.VISIBLE);
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            // The up arrow reports android.R.id.home because setDisplayHomeAsUpEnabled was turned
            // on in onCreate. Finishing returns to whichever screen launched this one.
            case android.R.id.home:
                this.finish();
                retValue = true;
                break;

            default:
                // Any other item goes to the default handling, which supplies the return value.
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }
}
