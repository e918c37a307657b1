/*
 * Gives an ImageButton a rounded-rectangle background whose radial gradient, drawn from three
 * theme color attributes, appears only while the button is pressed. Each constructor calls
 * initImageButton after the superclass setup. That method builds one gradient per state, all
 * sharing shape, corner radius, gradient radius and center; the focused and default gradients are
 * fully transparent. They go into a StateListDrawable, which is installed with the background
 * setter that the running API level supports.
 */
package com.iss.taporic.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.iss.taporic.R;
import com.iss.taporic.data.Prefs;

public class ImageButtonRect extends ImageButton {
    @SuppressWarnings("unused")
	private static final String tag = ImageButtonRect.class.getSimpleName();

    protected static Drawable[] backGroundDrawables;

    public ImageButtonRect(Context context) {
        super(context);
        initImageButton(context);
    }

    public ImageButtonRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageButton(context);
    }

    public ImageButtonRect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initImageButton(context);
    }

    @SuppressLint("NewApi")
	private void initImageButton(Context context) {
    	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
        setLayoutParams(layoutParams);
        
        //  standard:
        setBackgroundColor(Color.TRANSPARENT);

        

        // The three stops are the values Prefs.resolveColor returns for the gradient_start,
        // gradient_center and gradient_end attributes, taken in that order from the top-left
        // toward the bottom-right.
        GradientDrawable drawablePressed = new GradientDrawable
                (GradientDrawable.Orientation.TL_BR, new int[] {Prefs.resolveColor(context, R.attr.gradient_start), Prefs.resolveColor(context, R.attr.gradient_center), Prefs.resolveColor(context, R.attr.gradient_end)});
        drawablePressed.setShape(GradientDrawable.RECTANGLE);
        drawablePressed.setCornerRadius(2);
        drawablePressed.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawablePressed.setBounds(new Rect(0, 0, layoutParams.width, layoutParams.height));
        // The radius is a fixed 100 pixels rather than being derived from the image, so on a
        // button smaller than that the outer colors are cut off at the edges.
        drawablePressed.setGradientRadius(100);
        drawablePressed.setGradientCenter(0.5f, 0.5f);
        
        GradientDrawable drawableFocused = new GradientDrawable
        (GradientDrawable.Orientation.TL_BR, new int[] {Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT});
        drawableFocused.setShape(GradientDrawable.RECTANGLE);
        drawableFocused.setCornerRadius(2);
        drawableFocused.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawableFocused.setBounds(new Rect(0, 0, layoutParams.width, layoutParams.height));
        drawableFocused.setGradientRadius(100);
        drawableFocused.setGradientCenter(0.5f, 0.5f);
        
        GradientDrawable drawableNormal = new GradientDrawable
        (GradientDrawable.Orientation.TL_BR, new int[] {Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT});
        drawableNormal.setShape(GradientDrawable.RECTANGLE);
        drawableNormal.setCornerRadius(2);
        drawableNormal.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawableNormal.setBounds(new Rect(0, 0, layoutParams.width, layoutParams.height));
        drawableNormal.setGradientRadius(100);
        drawableNormal.setGradientCenter(0.5f, 0.5f);

        StateListDrawable states = new StateListDrawable();
        
        // A StateListDrawable uses the first entry whose states all match, so pressed is listed
        // first and a button that is both pressed and focused shows the pressed gradient.
        states.addState(new int[] {android.R.attr.state_pressed}, drawablePressed);
        states.addState(new int[] {android.R.attr.state_focused}, drawableFocused);
        // An empty state set matches every state, so this fallback must be added last; placed
        // earlier, it would hide the pressed and focused entries.
        states.addState(new int[] {}, drawableNormal);

        // setBackground exists only from API 16 (JELLY_BEAN); older releases use the deprecated
        // setBackgroundDrawable, hence the NewApi suppression on the method.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(states);
        } else {
            setBackground(states);
        }
    }
}
