/*
 * An ImageView that keeps its measured width and derives its height from two ratio attributes read
 * from XML at construction.
 */
package com.lannevel.adx.sdk.source.adx.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannevel.adx.sdk.R;

public class ProportionImageView extends ImageView {

    private float mWidthPro;
    private float mHeightPro;

    public ProportionImageView(Context context) {
        this(context, null);
    }

    public ProportionImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ProportionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttribute(context,attrs);
    }

    private void initAttribute(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ad_Proportion_ImageView);

        // The defaults are the fields' initial 0, so a missing attribute turns the ratio off.
        mWidthPro = typedArray.getFloat(R.styleable.ad_Proportion_ImageView_width_proportion,mWidthPro);
        mHeightPro = typedArray.getFloat(R.styleable.ad_Proportion_ImageView_height_proportion,mHeightPro);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: width 300 with proportions 16 and 9 gives height (int)(300 * 0.5625) = 168.
        // Skipped when either ratio is 0, which also avoids dividing by zero.
        if (mWidthPro != 0 && mHeightPro != 0) {
            int measuredWidth = getMeasuredWidth();
            setMeasuredDimension(measuredWidth,
                    (int)(measuredWidth * (mHeightPro/mWidthPro)));
        }
    }

}
