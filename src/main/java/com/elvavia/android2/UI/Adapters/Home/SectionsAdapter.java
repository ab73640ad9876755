/*
 * Builds the home screen list: one row per Section, then a final categories row, each row holding
 * a horizontal RecyclerView fed by a new SectionDetailsAdapter. getItemCount adds one to the
 * section count, or returns 1 when sections is null or invalid, and onBindViewHolder treats the
 * last position as the categories row. Card clicks from the child adapters and the see-all link
 * are forwarded to one SectionAdapterListener. Position 0 is the headline row, with a fixed height
 * and the larger course cards.
 */
package com.elvavia.android2.UI.Adapters.Home;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavia.android2.Business.Managers.CategoryManager;
import com.elvavia.android2.Model.Category;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.Section;
import com.elvavia.android2.R;
import com.elvavia.android2.Utils.LocalizableString;
import com.elvavia.android2.Utils.ScreenUtils;

import io.realm.RealmResults;

public class SectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_CATEGORY = 1;
    public SectionAdapterListener listener;
    /**
     * Both courses and adapter are overwritten on each bind, so they hold only the row bound most
     * recently.
     */
    private RealmResults<Course> courses;
    private RealmResults<Section> sections;
    private SectionDetailsAdapter adapter;
    private Context mContext;

    public RealmResults<Section> getSections() {
        return sections;
    }

    /**
     * Replaces the list without notifying the RecyclerView; the caller must trigger a refresh.
     */
    public void setSections(RealmResults<Section> sections) {
        this.sections = sections;
    }


    public SectionsAdapter(Context context, RealmResults<Section> sections) {
        this.sections = sections;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;

        switch (viewType) {
            case VIEW_TYPE_CATEGORY:
                break;

            case VIEW_TYPE_SECTION:
                // Inflated with a null parent, so manageSpecialMargins supplies the row's
                // LayoutParams at bind time.
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sections, null);
                viewHolder = new SectionViewHolder(v);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {


        // The cast holds because every position is given VIEW_TYPE_SECTION.
        final SectionViewHolder viewHolderSection = (SectionViewHolder) viewHolder;

        // Any position below sections.size() indexes a section. The last position, which is
        // sections.size() or 0 when sections is null or no longer valid, is the categories row.
        final int categoriesPosition = getItemCount() - 1;
        // The row's section is kept for its "see all", so a later change of the live list doesn't
        // open another section.
        final Section section = position != categoriesPosition ? sections.get(position) : null;
        if (section != null) {

            viewHolderSection.textViewTitle.setText(section.getTitle());
            // Queries the section's course list to get the RealmResults that SectionDetailsAdapter
            // takes.
            courses = section.getCourses().where().findAll();
            // A new child adapter is made on every bind, so a recycled row never keeps another
            // row's cards.
            adapter = new SectionDetailsAdapter(mContext, courses);
            // Only position 0 gets headline cards. If there are no sections, position 0 is the
            // categories row and gets no headline.
            adapter.setHeadline(position != 0 ? false : true);

        } else {
            viewHolderSection.textViewTitle.setText(LocalizableString.getWithId(R.string.categories));
            // Both the categories list and the category flag are needed, because
            // SectionDetailsAdapter branches on the flag.
            adapter = new SectionDetailsAdapter(CategoryManager.fetchAllCategories(), mContext);
            adapter.setSectionCategory(true);
        }

        // On tablets the categories row becomes a two-row horizontal grid without see-all. Both
        // branches set visibility because the holders are recycled.
        if (ScreenUtils.isTablet() && position == categoriesPosition) {
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false);
            viewHolderSection.recyclerView.setLayoutManager(layoutManager);
            viewHolderSection.textViewSeeAll.setVisibility(View.GONE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            viewHolderSection.recyclerView.setLayoutManager(layoutManager);
            viewHolderSection.textViewSeeAll.setVisibility(View.VISIBLE);
        }

        // Bridges child card clicks to this adapter's listener, which is read at click time and
        // may be null.
        adapter.listener = new SectionDetailsAdapter.SectionDetailsListener() {
            @Override
            public void onClickCourseCardView(Course course) {
                if (listener != null) {
                    listener.onClickCourse(course);
                }
            }

            @Override
            public void onClickCategoryCardView(Category category) {
                if (listener != null) {
                    listener.onClickCategory(category);
                }
            }
        };
        viewHolderSection.recyclerView.setAdapter(adapter);

        viewHolderSection.textViewSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {

                    // The section was taken at bind time; the categories row has none.
                    if (section != null) {

                        listener.onClickSeeAllCoursesForSection(section);

                    } else {
                        listener.onClickSeeAllCategories();
                    }
                }
            }
        });

        manageSpecialMargins(viewHolder, position);
    }

    /**
     * The last row gets a bottom margin, the first row gets the fixed headline height and a top
     * margin, and the others get a small bottom margin. With only the categories row (count 1),
     * position 0 is also last, so it takes the bottom-margin branch, not the headline one.
     */
    private void manageSpecialMargins(RecyclerView.ViewHolder viewHolder, int position) {
        int margin = (int) mContext.getResources().getDimension(R.dimen.margin_default);

        if (position == getItemCount() - 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, margin);
            viewHolder.itemView.setLayoutParams(lp);
        } else if (position == 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.home_section_headline_height));
            lp.setMargins(0, margin, 0, 0);
            viewHolder.itemView.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.margin_min));
            viewHolder.itemView.setLayoutParams(lp);

        }
    }

    @Override
    public int getItemCount() {

        // With 3 valid sections there are 4 rows: positions 0 to 2 are sections and 3 is
        // categories.
        return sections != null && sections.isValid() ? sections.size() + 1 : 1;
    }

    /**
     * Each position, the categories row included, uses the row_sections layout.
     */
    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_SECTION;
    }

    /**
     * Single outlet for every click in the list: cards from the child adapters and the see-all
     * links.
     */
    public interface SectionAdapterListener {
        void onClickSeeAllCoursesForSection(Section section);
        void onClickCourse(Course course);
        void onClickCategory(Category category);
        void onClickSeeAllCategories();
    }

    /**
     * Holds the row title, the see-all link and the nested horizontal RecyclerView that receives
     * the child adapter.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        protected RecyclerView recyclerView;
        protected TextView textViewTitle;
        protected TextView textViewSeeAll;

        public SectionViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.row_section_recyclerView);
            textViewTitle = (TextView) view.findViewById(R.id.row_section_title);
            textViewSeeAll = (TextView) view.findViewById(R.id.row_section_see_all);
        }
    }
}
