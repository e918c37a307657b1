package com.iss.taporic.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class ListViewCheckBox extends CheckBox {

    public ListViewCheckBox(Context context) {
        super(context);
    }

    public ListViewCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A true press is ignored while the parent view is pressed, so tapping the row does not show
     * the box pressed. False always passes through.
     */
    @Override
    public void setPressed(boolean pressed) {
        // If we are in edit mode, behave normally to show correct drawable
        if (isInEditMode() || !pressed) {
            super.setPressed(pressed);
        } else {
            // If parent is not pressed either, then behave normally to force drawable change
            if (!(getParent() instanceof View) || !((View)getParent()).isPressed()) {
                super.setPressed(pressed);
            }
        }
    }
}
