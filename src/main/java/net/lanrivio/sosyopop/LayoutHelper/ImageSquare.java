package net.lanrivio.sosyopop.LayoutHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square ImageView: as wide as it is given when its width is fixed, else as wide as it is high.
 */
public class ImageSquare extends ImageView {

    public ImageSquare(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public ImageSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(side, side);
    }
}
