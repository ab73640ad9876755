/*
 * Holds the views of one category cell in a RecyclerView list: the constructor looks up the title
 * text and the background and icon images once, and bindViewWithCategory fills them from a
 * Category, loading both images by URL through Picasso.
 */
package com.elvavia.android2.UI.Views.Categories;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavia.android2.Model.Category;
import com.elvavia.android2.R;
import com.squareup.picasso.Picasso;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
    public TextView textViewTitle;
    public ImageView backgroundImage;
    public ImageView imageIcon;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        textViewTitle = (TextView) itemView.findViewById(R.id.category_home_textview_title);
        backgroundImage = (ImageView) itemView.findViewById(R.id.category_home_imageview_background);
        imageIcon = (ImageView) itemView.findViewById(R.id.category_home_imageview_icon);
    }
    /*
        Display data for the given cell object
         */
    public CategoryViewHolder bindViewWithCategory(Context context, Category data) {
        textViewTitle.setText(data.getTitle());

        String urlLarge = data.getImageUrl();
        // A null or empty URL skips the Picasso request entirely, so the ImageView keeps whatever
        // drawable it already had, which in a recycled holder can be the image of the category
        // bound before.
        if (null != urlLarge && !urlLarge.isEmpty()) {
            Picasso.with(context)
                    .load(urlLarge)
                    .into(backgroundImage);
        }
        String urlIcon = data.getIconUrl();
        if (null != urlIcon && !urlIcon.isEmpty()) {
            Picasso.with(context)
                    .load(urlIcon)
                    .into(imageIcon);
        }

        // Returns the holder itself so the caller can chain the bind into other calls.
        return this;
    }
}
