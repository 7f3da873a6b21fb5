/*
 * Makes an image view whose measured height follows its measured width at a width:height ratio
 * read from two styleable float attributes; with either value zero, the normal measurement is
 * kept.
 */
package com.lannevel.union.sdk.source.adx;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lannevel.union.sdk.R;

public class ProportionImageView extends AppCompatImageView{

    private float mWidthPro;
    private float mHeightPro;

    public ProportionImageView(Context context) {
        this(context, null);
    }

    public ProportionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttribute(context, attrs);
    }
    private void initAttribute(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.ProportionImageView);
        // Absent attributes fall back to the field's current value, which is 0 at construction,
        // and that disables the ratio.
        mWidthPro = array.getFloat(R.styleable.ProportionImageView_width_proportion,mWidthPro);
        mHeightPro = array.getFloat(R.styleable.ProportionImageView_height_proportion,mHeightPro);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both values must be non-zero; for example, width 16 and height 9 with a measured width
        // of 300 gives (int)(300 * 0.5625) = 168, truncated from 168.75.
        if (mWidthPro != 0 && mHeightPro != 0){
            int measuredWidth = getMeasuredWidth();
            setMeasuredDimension(measuredWidth,(int)(measuredWidth * (mHeightPro/mWidthPro)));
        }
    }
}
