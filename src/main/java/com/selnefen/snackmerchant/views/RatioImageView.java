/*
 * Image view that derives its missing dimension from ratio, read as height divided by width,
 * whenever the incoming measure spec gives one side a size of 0.
 */
package com.selnefen.snackmerchant.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.selnefen.snackmerchant.R;

public class RatioImageView extends AppCompatImageView {

    private float ratio;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.RatioImageView);
        // Index 0 is the first attribute of the styleable; the default 0 disables ratio sizing.
        ratio = typedArray.getFloat(0, 0);
        typedArray.recycle();
    }

    public RatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // This constructor reads no attributes, so ratio stays 0 unless setRatio is called.
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(float ratio) {
        // No layout is requested here; the new ratio applies at the next measure pass.
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Normal measuring is used when no ratio is set or no side has a size; with both sides
        // nonzero the specs also pass through unchanged.
        if (ratio == 0 || (widthSize == 0 && heightSize == 0)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (heightSize == 0) {
            // Width 300 with ratio 0.5 gives height 150, truncated toward zero and made EXACTLY.
            heightSize = (int) (widthSize * ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        } else if (widthSize == 0){
            // Height 200 with ratio 0.5 gives width 400, made EXACTLY.
            widthSize = (int) (heightSize / ratio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
