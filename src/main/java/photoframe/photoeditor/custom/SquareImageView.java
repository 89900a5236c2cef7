/*
 * An image view whose height always equals its measured width.
 */
package photoframe.photoeditor.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measures normally first so the width follows the usual rules, then overrides only the
        // height. A view measured 320 wide ends up 320x320, whatever height was computed.
        int width = this.getMeasuredWidth();
        int height = width;

        this.setMeasuredDimension(width, height);
    }
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
