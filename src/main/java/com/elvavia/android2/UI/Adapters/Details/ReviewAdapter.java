/*
 * Lists reviews from a RealmResults in a RecyclerView. Each row shows the rating, the author's
 * composite name, the comment and the creation date. Reviews can be passed to the constructor or
 * set later with setReviews; until then getItemCount returns 0. setReviews only stores the list,
 * so the RecyclerView shows the new rows only after the caller notifies the adapter.
 */
package com.elvavia.android2.UI.Adapters.Details;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavia.android2.Model.Review;
import com.elvavia.android2.R;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private RealmResults<Review> mReviews;
    private Context mContext;

    public RealmResults<Review> getReviews() {
        return mReviews;
    }

    public void setReviews(RealmResults<Review> reviews) {
        this.mReviews = reviews;
    }

    public ReviewAdapter(Context context) {
        mContext = context;
    }

    public ReviewAdapter(Context context, RealmResults<Review> reviews) {
        mReviews = reviews;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflating with a null parent drops the layout params of the XML root, so the row uses
        // the defaults the RecyclerView assigns.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_reviews, null);
        RecyclerView.ViewHolder viewHolder = new ReviewViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // onCreateViewHolder only creates ReviewViewHolder, so this cast holds for every row.
        ReviewViewHolder reviewViewHolder = (ReviewViewHolder) viewHolder;

        Review review = mReviews.get(i);

        reviewViewHolder.rate.setRating(review.getRating());

        reviewViewHolder.author.setText(review.getCompositeName());
        reviewViewHolder.comment.setText(review.getComment());

        Date created = review.getCreatedAt();
        // A new formatter is built on every bind. It uses the default locale, giving a two-digit
        // day, an abbreviated month name and a four-digit year.
        SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy");
        reviewViewHolder.date.setText(output.format(created));
    }

    @Override
    public int getItemCount() {
        return mReviews != null ? mReviews.size() : 0;
    }


    /**
     * Holds the row's subviews, looked up once when the row layout is inflated.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder {

        protected TextView comment;
        protected TextView author;
        protected TextView date;
        protected AppCompatRatingBar rate;

        public ReviewViewHolder(View view) {
            super(view);

            comment = (TextView) view.findViewById(R.id.commentsReview);
            author = (TextView) view.findViewById(R.id.authorReview);
            date = (TextView) view.findViewById(R.id.dateReview);
            rate = (AppCompatRatingBar) view.findViewById(R.id.rateReview);
        }
    }
}
