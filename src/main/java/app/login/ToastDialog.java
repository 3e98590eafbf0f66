/*
 * Shows a short message in a non-cancelable, full-screen dialog window anchored to the top centre,
 * at a vertical offset picked by a position code. The constructor only stores the text, duration,
 * position code and auto-dismiss flag. onCreate, which Dialog runs on the first show, inflates the
 * layout and places the window. When auto-dismiss is set, it also starts a Timer that dismisses
 * the dialog after the given number of seconds.
 */
package app.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import app.login.db.ResourceHelper;

public class ToastDialog extends Dialog {

    private final Activity activity;

    private WindowManager.LayoutParams layoutParams;
    private final Point windowSize = new Point();
    private View contentView;
    private TextView messageView;
    /**
     * Holds a position code, 0 to 3, read by the switch in onCreate; any other value falls back to
     * mid-screen.
     */
    private int gravity;
    private int durationSeconds;
    private String message;
    private boolean autoDismiss;
    private TimerTask dismissTask;
    private Timer dismissTimer;

    public ToastDialog(Activity activity, String message, int seconds, int gravity, boolean autoDismiss) {
        super(activity, ResourceHelper.getInstance().getStyleId(activity,  "HYGame_Dialog"));
        this.activity = activity;
        this.message = message;
        this.durationSeconds = seconds;
        this.gravity = gravity;
        this.autoDismiss = autoDismiss;
    }

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        contentView = LayoutInflater.from(this.activity).inflate(ResourceHelper.getInstance().getLayoutId(activity, "huanyu_toast"), null);
        setContentView(contentView);

        messageView = contentView.findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_toast_tv"));
        messageView.setText(message);

        // Not cancelable, so a dialog without autoDismiss stays up until dismiss is called.
        setCancelable(false);
        Window dialogWindow = getWindow();
        layoutParams = dialogWindow.getAttributes();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // With TOP gravity, layoutParams.y is an offset down from the top edge. On a display 1080
        // pixels high, code 2 gives 540 and code 3 gives 1080 - 140 = 940.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        windowSize.x = display.getWidth();
        windowSize.y = display.getHeight();

        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // vertical offset chosen by the position code
        switch (gravity) {
            case 0:
                layoutParams.y = 0;
                break;
            case 1:
                layoutParams.y = 100;
                break;
            case 2:
                layoutParams.y = display.getHeight() / 2;
                break;
            case 3:
                layoutParams.y = display.getHeight() - 140;
                break;
            default:
                layoutParams.y = display.getHeight() / 2;
        }

        Log.d("kxd", "toast windowSize.x = " + windowSize.x);
        Log.d("kxd", "toast windowSize.y = " + windowSize.y);
        Log.d("kxd", "toast params.width = " + layoutParams.width);
        Log.d("kxd", "toast params.height = " + layoutParams.height);
        Log.d("kxd", "toast params.x = " + layoutParams.x);
        Log.d("kxd", "toast params.y = " + layoutParams.y);
        dialogWindow.setAttributes(layoutParams);

        if(autoDismiss) {
            this.dismissTask = new TimerTask() {
                public void run() {
                    Log.d("kxd", "toast TimerTask dismiss 1");
                    // The timer is cancelled first so its thread ends after this single run.
                    // dismiss is skipped if the dialog is no longer showing.
                    ToastDialog.this.dismissTimer.cancel();
                    if (ToastDialog.this.isShowing()) {
                        Log.d("kxd", "toast TimerTask dismiss 2");
                        ToastDialog.this.dismiss();
                    }

                }
            };

            // Scheduling happens in onCreate, so the countdown starts at the first show rather
            // than at construction. A negative seconds value makes schedule throw
            // IllegalArgumentException.
            this.dismissTimer = new Timer();
            // The duration is given in seconds. For example, seconds=3 schedules dismissal after
            // 3000 ms.
            this.dismissTimer.schedule(this.dismissTask, durationSeconds * 1000);
        }
    }
}
