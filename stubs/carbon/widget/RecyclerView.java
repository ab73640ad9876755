package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for Carbon's RecyclerView: the support library RecyclerView with Carbon's constructors.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
