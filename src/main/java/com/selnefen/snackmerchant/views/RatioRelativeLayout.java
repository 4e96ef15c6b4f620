/*
 * RelativeLayout that derives its missing dimension from ratio, read as height divided by width,
 * whenever the incoming measure spec gives one side a size of 0.
 */
package com.selnefen.snackmerchant.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.selnefen.snackmerchant.R;

public class RatioRelativeLayout extends RelativeLayout {

    private float ratio;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.RatioRelativeLayout);
        // Reads the first styleable attribute as the ratio; 0, the default, turns the ratio logic
        // off.
        ratio = typedArray.getFloat(0, 0);
        typedArray.recycle();
    }

    public RatioRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // No attributes are read here, so the ratio is 0 until setRatio sets it.
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(float ratio) {
        // Does not trigger requestLayout; the value takes effect when the layout is next measured.
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Falls back to plain RelativeLayout measuring when ratio is 0 or both sizes are 0.
        if (ratio == 0 || (widthSize == 0 && heightSize == 0)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (heightSize == 0) {
            // Width 400 with ratio 0.75 gives height 300, passed on as an EXACTLY spec.
            heightSize = (int) (widthSize * ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        } else if (widthSize == 0){
            // Height 300 with ratio 0.75 gives width 400; fractional results are truncated by the
            // int cast.
            widthSize = (int) (heightSize / ratio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
