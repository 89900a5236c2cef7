/*
 * A RelativeLayout kept square by measuring its height with the width's measure spec.
 */
package photoframe.photoeditor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

public final class SquareFrameLayout extends RelativeLayout {
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height gets the same constraint as width, so an exact width of 400 pixels measures the
        // layout at 400x400. The real height spec is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
    public SquareFrameLayout(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");

    }

    /**
     * The two- and three-argument constructors throw if attrs is null.
     */
    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");

    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    }
}
