/*
 * Stand-in for the ShineButton widget (com.sackcentury:shinebutton), which no registry serves
 * here: a star toggle drawn as a solid circle, amber when checked and grey when not. A click
 * flips the checked state before the click listener runs; there is no shine animation.
 */
package com.sackcentury.shinebuttonlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShineButton extends View {

    private static final int CHECKED_COLOR = 0xFFFFB300;
    private static final int UNCHECKED_COLOR = 0xFFBDBDBD;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setChecked(!checked, true);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(checked ? CHECKED_COLOR : UNCHECKED_COLOR);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
