package com.ralvilix.scanner.mygallary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square image tile for the gallery grid: its height follows its width.
 */
public class GridImageView extends ImageView {

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
