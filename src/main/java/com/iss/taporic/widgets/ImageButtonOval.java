/*
 * Gives an ImageButton a transparent background that shows an oval radial gradient only while
 * pressed. Each constructor calls initImageButton, which reads the source bitmap's size into width
 * and height before calling initState. initState sizes the gradient radius from those fields, so
 * they must be set first. The resulting StateListDrawable is installed with the background setter
 * that the running API level supports.
 */
package com.iss.taporic.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.iss.taporic.R;
import com.iss.taporic.data.Prefs;

/**
 * A BitmapDrawable set as the image source from attributes drives the pressed gradient radius
 * with its bitmap size; made in code, without one, the radius is 0.
 */
public class ImageButtonOval extends ImageButton {
    @SuppressWarnings("unused")
	private static final String tag = ImageButtonOval.class.getSimpleName();

    private int width;
    private int height;
    private Context context;

    protected static Drawable[] backGroundDrawables;

    public ImageButtonOval(Context context) {
        super(context);
        initImageButton(context);
    }

    public ImageButtonOval(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageButton(context);
    }

    public ImageButtonOval(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initImageButton(context);
    }

    @SuppressLint("NewApi")
	private void initImageButton(Context context) {
        this.context = context;

        //  standard:
        setBackgroundColor(Color.TRANSPARENT);

        //  untuk dapatkan lebar & tinggi dari gambar drawable:
        if (getDrawable() != null) {
            // A non-null source must be a BitmapDrawable for this cast to succeed.
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        StateListDrawable states = new StateListDrawable();
        // Only the pressed state gets an entry, so in every other state nothing matches and the
        // background stays empty.
        states.addState(new int[] {android.R.attr.state_pressed}, initState(R.attr.gradient_start, R.attr.gradient_end));


        // setBackground exists only from API 16 (JELLY_BEAN), which is why the method carries the
        // NewApi suppression; older releases use the deprecated setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(states);
        } else {
            setBackground(states);
        }
    }
    
    private GradientDrawable initState(int colorStartId, int colorEndId) {
        int colorStart = Prefs.resolveColor(context, colorStartId) | 0xff000000;  //  FF yg pertama jadi 255 isi penuh
        
        // For example, an end alpha of 0xFF becomes 0x7F, while an alpha of 0x40 is left
        // unchanged.
        int colorEnd = Prefs.resolveColor(context, colorEndId) & 0x7fffffff;  //  bit alpha tertinggi dibuang, jadi agak transparan
        

        // The third stop, 0, is fully transparent, so the oval fades out toward its edge.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {colorStart, colorEnd, 0});
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // For example, a 48 by 32 bitmap gives 32 times 0.9, a radius of 28.8 pixels.
        drawable.setGradientRadius(Math.min(width, height) * 0.9f);
        drawable.setGradientCenter(0.5f, 0.5f);

        return drawable;
    }

}
