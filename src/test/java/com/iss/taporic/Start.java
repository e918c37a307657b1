package com.iss.taporic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iss.taporic.data.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start, left out of the normal test run:
 * mvn -q test -Dtest=Start -Dhome=DIR [-Dactivity=TrackPadActivity]
 * stores DIR as HomeDirectory as the settings screen would, starts the launcher entry, lets its
 * background work finish, prints the title and each visible row, and writes target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String home = System.getProperty("home", "");
        String name = System.getProperty("activity", "");
        if (name.isEmpty() || name.startsWith("$")) name = "ApplicationActivity";
        if (!home.isEmpty() && !home.startsWith("$")) {
            // As on a user's first start, the defaults are written before the home is stored.
            Prefs.init(context);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("HomeDirectory", new File(home).getCanonicalPath()).commit();
        }
        // The host's microphone: silence, delivered in real time as a device delivers it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(1000L * size / Prefs.INPUT_SAMPLE_RATE);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        Class<? extends Activity> type = Class.forName("com.iss.taporic." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("title: " + activity.getTitle());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("outDir", "target"), name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("row: " + ((TextView) view).getText());
        }
    }
}
