package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for Carbon's CardView: the support library CardView with Carbon's constructors.
 */
public class CardView extends android.support.v7.widget.CardView {

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
