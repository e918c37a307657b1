/*
 * Shows a touch pad whose taps become three-char packets (x, y, button) that are sent through a
 * PlayerAudioTrackPad, which is started in onCreate. The TrackPadView also gets a TrackPadSender,
 * so data from the view and from the gesture detector both reach the same send method. Menu items
 * load a named .tap asset and play its first entry through a separate PlayerAudioTap, which stops
 * and releases itself when it finishes. All teardown happens in finish(), which onPause calls
 * unless it has already run, so leaving the screen ends the activity.
 */
package com.iss.taporic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.iss.taporic.data.FileTap;
import com.iss.taporic.data.Prefs;
import com.iss.taporic.model.players.Player;
import com.iss.taporic.model.players.PlayerAudioTap;
import com.iss.taporic.model.players.PlayerAudioTrackPad;
import com.iss.taporic.model.recorders.Recorder;
import com.iss.taporic.model.recorders.RecorderMonitor;
import com.iss.taporic.utils.HeadsetManager;
import com.iss.taporic.widgets.TrackPadView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("ClickableViewAccessibility")
public class TrackPadActivity extends Activity implements Player.PlayerProgressHandler {
    private static final String tag = TrackPadActivity.class.getSimpleName();
    private static final boolean debug = false;
    private Recorder recorder;
    private PlayerAudioTrackPad player;
    private TrackPadView trackpad;
    /**
     * Set to true at the end of finish and cleared in onResume, so onPause can tell whether finish
     * has already run.
     */
    private boolean finished;
    private HeadsetManager headsetManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prefs are initialised and the theme applied before super.onCreate and setContentView, so
        // the inflated layout uses that theme.
        Prefs.init(this);
        Prefs.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trackpad_activity);
        Prefs.setActivityPreferences(this);

        headsetManager = new HeadsetManager(this);

        trackpad = (TrackPadView) findViewById(R.id.trackpad);
        trackpad.setOnTouchListener(new View.OnTouchListener() {
            // Turns raw touches into tap callbacks; both callbacks below write into the same
            // three-char array, so values from one tap can remain for the next.
            private GestureDetector gestureDetector = new GestureDetector(TrackPadActivity.this, new GestureDetector.SimpleOnGestureListener() {
                // x, y, button
                private char[] data = new char[3];

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    Log.i(tag, "");
                    // A double tap clears x and y and sends button code 2.
                    data[0] = data[1] = 0;
                    data[2] = 2;
                    send(data);
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    Log.w(tag, "onSingleTapConfirmed");
                    // Only the button is set to 1; x and y keep whatever earlier taps left, which
                    // is zero at first and after any double tap.
                    data[2] = 1;
                    send(data);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent event) {
                    return super.onDoubleTapEvent(event);
                }

                public boolean onDown(MotionEvent event) {
                    return super.onDown(event);
                }
            });

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The touch counts as consumed only when the gesture detector reports that it
                // handled it.
                return gestureDetector.onTouchEvent(motionEvent);
            }

        });

        player = new PlayerAudioTrackPad();
        player.setPlayerProgressHandler(this);
        // Gives the view its own route into send, so data it produces goes to the same player as
        // the gesture taps.
        trackpad.setSender(new TrackPadSender());
        player.start();

        recorder = new Recorder();
        recorder.attachSink(new RecorderMonitor());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.trackpad_menu, menu);
        return true;
    }

    @Override
    public void finish() {
        Log.i(tag, "finish called.");
        // The sender is cleared before the player is stopped and released, so the view has no
        // route to the player while it is being torn down.
        headsetManager.release();
        recorder.release();
        trackpad.setSender(null);
        player.stop();
        player.release();
        super.finish();
        // Set after super.finish so that the onPause that follows does not call finish a second
        // time.
        finished = true;
    }

    @Override
    public void onBackPressed() {
        Log.i(tag, "onBackPressed");
        super.onBackPressed();
    }

    private void showPopUpMenu() {
        View menuItemView = findViewById(R.id.action_menu);
        PopupMenu popupMenu = new PopupMenu(this, menuItemView);
        popupMenu.getMenuInflater().inflate(R.menu.trackpad_menu_overflow, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Popup items are routed through onOptionsItemSelected, so the same item ids work
                // from both the action bar and the popup.
                return onOptionsItemSelected(item);
            }
        });
        setForceShowIcon(popupMenu);
        popupMenu.show();
    }

    // Uses reflection to make the popup menu show item icons.
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            // Searches PopupMenu's declared fields for one named mPopup and calls
            // setForceShowIcon(true) on the object it holds; any exception is swallowed and the
            // popup is then shown without icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        finished = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing ends the activity unless finish has already run.
        if (!finished) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.action_home:
                onBackPressed();
                break;
            case R.id.action_menu:
                showPopUpMenu();
                break;
            case R.id.action_upload_chrono:
                uploadChrono();
                break;
            case R.id.action_upload_driver:
                uploadDriver();
                break;
            case R.id.action_upload_demo:
                uploadDemo();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                // Down events for MENU and BACK are not consumed here; their actions run in
                // onKeyUp.
                result = false;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // Tracking lets a long press on these keys be reported to onKeyLongPress.
                event.startTracking();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Logs the fourth space-separated token of the event's string form, with commas replaced
        // by spaces.
        Log.w(tag, "" + event.toString().split(" ")[3].replace(',', ' '));
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The popup opens only on a release with no key repeats.
                if (event.getRepeatCount() == 0) {
                    showPopUpMenu();
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
        }
        // Reports every key release as handled, whatever its code.
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Long presses on MENU and BACK are left unhandled; any other long press is reported
            // as handled.
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                result = false;
                break;
        }
        return result;
    }

    public class TrackPadSender {
        public void send(char[] data) { TrackPadActivity.this.send(data); }
    }

    private void send(char[] data) {
        int x = data[0];
        int y = data[1];
        int b = data[2];
        // Logs the three chars as two-digit hex values before handing the array to the player.
        Log.w(tag, String.format("send: %2x %2x %2x", x, y, b));
        player.send(data);
    }

    @Override
    public void onPlayerProgress(int progress) {}

    @Override
    public void onPlayerFinished() {}

    private void uploadChrono() {
        upload("chrono.tap");
    }

    private void upload(String name) {
        // Each upload creates its own player, which is not kept in a field, so finish does not
        // stop it; its own handler stops and releases it once playback ends.
        PlayerAudioTap pl = new PlayerAudioTap();
        pl.setPlayerProgressHandler(new Player.PlayerProgressHandler() {
            @Override
            public void onPlayerProgress(int progress) { }
            @Override
            public void onPlayerFinished() {
                pl.stop();
                pl.release();
            }
        });
        byte[] bytes = Prefs.loadBytesFromAssets(this, name);
        FileTap ft = new FileTap("", name);
        ft.load(bytes);
        // Only the first entry of the parsed tap file is played.
        pl.start(ft.entries.get(0));
    }

    private void uploadDriver() {
        upload("driver.tap");
    }

    private void uploadDemo() {
        upload("demo.tap");
    }
}
