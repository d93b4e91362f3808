// Stand-in for androidx.percentlayout (not served): a RelativeLayout whose children may take a
// width as a fraction of the layout's width, set through getPercentLayoutInfo().widthPercent.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only widthPercent is applied, and it overwrites the child's width for good; the library also
     * handles height and margin percents and restores the original sizes after layout.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                float percent = ((LayoutParams) child.getLayoutParams()).getPercentLayoutInfo().widthPercent;
                if (percent >= 0) {
                    child.getLayoutParams().width = Math.round(width * percent);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class PercentLayoutInfo {
        /** Fraction of the parent's width, or a negative value to keep the child's own width. */
        public float widthPercent = -1f;
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        private final PercentLayoutInfo info = new PercentLayoutInfo();

        /**
         * Percent attributes in XML are ignored here, unlike the library.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public PercentLayoutInfo getPercentLayoutInfo() {
            return info;
        }
    }
}
