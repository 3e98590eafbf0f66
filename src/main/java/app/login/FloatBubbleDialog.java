/*
 * Shows a small draggable floating button in its own dialog window over the given activity.
 * onCreate positions the window at the left or right edge at a fraction of the screen height,
 * starts the fade timer and asks WebApi whether to switch to the red-dot icon. The touch listener
 * drags the window, snaps it to the nearer edge on release, and opens a ContainerActivity page on
 * a second still tap. restartFadeTimer and the handler share fadeStep, clickCount and hideTimer.
 * After five idle seconds the icon fades and slides partly off the edge, which resets clickCount.
 */
package app.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huanyu.views.activitys.ContainerActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.db.ClickGuard;
import app.login.db.ResourceHelper;
import app.login.db.WebApi;
import app.util.AppConfig;
import app.util.SdkUtils;
import app.callback.ResultCallback;

public class FloatBubbleDialog extends Dialog {

    private Activity activity;
    private View floatView;
    private RelativeLayout bubbleLayout;
    private ImageView floatImage;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Counts touch-downs since the button last slid to the edge. The fade handler resets it to 0,
     * and a still tap opens the page only once it reaches 2.
     */
    private int clickCount = 0;
    private Point screenSize = new Point();
    /**
     * 1 puts the window at the left edge at creation; any other value puts it at the right.
     */
    private int edge;
    private float yRatio;
    private Timer hideTimer;
    private int fadeStep = 0;
    private String accessToken = "";
    /**
     * Gap between the window's y parameter and the view's on-screen top, measured at touch-down
     * and subtracted while dragging.
     */
    private int offsetY = 0;

    private float downX;
    private float downY;

    public FloatBubbleDialog(Activity activity, int gravity, float y) {
        // The dialog style is looked up by name; an unknown name gives 0, which makes Dialog use
        // the default theme.
        super(activity, activity.getResources().getIdentifier("HYGame_Dialog", "style", activity.getPackageName()));
        this.activity = activity;
        edge = gravity;
        yRatio = y;
    }

    /**
     * Replaces any running timer so only one fade runs at a time. The first tick fires after 5000
     * ms and then every 50 ms. Each tick posts arg1 0 to the handler so the view changes run on
     * the handler's thread, not the Timer thread.
     */
    private void restartFadeTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }

        hideTimer = new Timer();
        fadeStep = 20;
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = 0;
                handler.sendMessage(message);
            }
        }, 5000, 50);
    }

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        floatView = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("huanyu_float_dialog", "layout", activity.getPackageName()), null);
        setContentView(floatView);

        floatImage = findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_floatButton"));
        if(SdkUtils.getFloatNormalIcon()!=null) {
            floatImage.setImageBitmap(SdkUtils.getFloatNormalIcon());
        }
        bubbleLayout = findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_gift_bubble_rl"));
        // The bubble shows for five seconds and then the shared flag is cleared, so dialogs
        // created later start with it hidden.
        if (AppConfig.getInstance().floatBubbleEnabled) {
            bubbleLayout.setVisibility(View.VISIBLE);

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bubbleLayout.setVisibility(View.GONE);
                            AppConfig.getInstance().floatBubbleEnabled = false;
                        }
                    });
                }
            }, 5000);
        } else {
            bubbleLayout.setVisibility(View.GONE);
        }
        ClickGuard.setSafeClickListener(floatImage, new Runnable() {
            @Override
            public void run() {
            }
        });
        floatImage.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch stops the fade so the button stays visible while handled; release
                // restarts it.
                if (hideTimer != null) {
                    hideTimer.cancel();
                    hideTimer = null;
                }

                floatImage.setAlpha(200);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        clickCount++;

                        if (clickCount < 2) {

                            // Whenever clickCount is below 2 after the increment, the view
                            // animates in over 100 ms from its tucked position: 40 px past the
                            // left edge, or width minus 30 px to the right.
                            if (layoutParams.x <= screenSize.x/2) {
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation animation = new TranslateAnimation(-40, 0, 0, 0);
                                animationSet.setDuration(100);
                                animationSet.addAnimation(animation);
                                animationSet.setFillAfter(true);
                                floatView.startAnimation(animationSet);

                            } else {
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation animation = new TranslateAnimation(floatView.getWidth() - 30, 0, 0, 0);
                                animationSet.setDuration(100);
                                animationSet.addAnimation(animation);
                                animationSet.setFillAfter(true);
                                floatView.startAnimation(animationSet);
                            }
                        }

                        int [] location = new int[2];
                        floatView.getLocationOnScreen(location);

                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Example: window y 300 and the view's top on screen at 360 give offsetY
                        // 60. A finger at raw y 500 on a 100 px tall view then places the window
                        // at 500 - 50 - 60 = 390.
                        offsetY = Math.abs(layoutParams.y - location[1]);


                        break;
                    case MotionEvent.ACTION_MOVE:
                        layoutParams.x = (int)event.getRawX() -  floatView.getWidth()/2;
                        layoutParams.y = (int)event.getRawY() - floatView.getHeight()/2 - offsetY;
                        getWindow().setAttributes(layoutParams);

                        break;
                    case MotionEvent.ACTION_UP:

                        // Release snaps the window to the nearer side: on a 1080 px wide screen, x
                        // 600 becomes 1080 and x 540 becomes 0.
                        if (layoutParams.x <= screenSize.x/2) {
                            layoutParams.x = 0;
                            getWindow().setAttributes(layoutParams);
                        } else {
                            layoutParams.x = screenSize.x ;
                            getWindow().setAttributes(layoutParams);
                        }
                        fadeStep = 20;
                        restartFadeTimer();
                        float x = event.getRawX();
                        float y = event.getRawY();

                        // A release within 10 px of the touch-down on both axes counts as a tap,
                        // and opening the page needs clickCount of at least 2. clickCount is not
                        // reset here, so further taps keep opening it until the next fade.
                        if(Math.abs(x - downX) < 10 && Math.abs(y - downY) < 10) {
                            Log.i("kxd", "button no移动");
                            if (clickCount >= 2) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("FUNCTION_CODE", 6);
                                bundle.putString("HYGame_AccessToken", accessToken);
                                intent.putExtras(bundle);
                                intent.setClass(activity, ContainerActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(0, 0);
                            }

                            return  true;
                        }

                        Log.i("kxd", "button已移动");
                        return true;

                    default:
                        break;
                }
                return false;
            }
        });

        setCancelable(false);
        Window window = getWindow();
        layoutParams = window.getAttributes();
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL passes touches outside the window to the activity behind, and
        // NOT_FOCUSABLE leaves key input with it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the edge
        // snapping relies on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        Display display = window.getWindowManager().getDefaultDisplay();
        screenSize.x = display.getWidth();
        screenSize.y = display.getHeight();
        Log.d("kxd", "windowSize.x = " + screenSize.x);
        Log.d("kxd", "windowSize.y = " + screenSize.y);
        if (edge == 1) {
            layoutParams.x = 0;
        } else {
            layoutParams.x = screenSize.x;
        }
        // Example: a 1920 px tall display with yRatio 0.4 starts the window at y 768.
        layoutParams.y = (int)(screenSize.y * yRatio);

        window.setAttributes(layoutParams);

        // Started only after layoutParams and screenSize are set, since the handler reads both
        // when the fade ends.
        restartFadeTimer();

        // Uses accessToken as it is now, so a token must be set before the dialog is first shown
        // for this request to carry it.
        updateRedDot();
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the thread that built
     * the dialog. Each tick lowers fadeStep and sets alpha to 200 - (20 - fadeStep) * 7, so the
     * first tick gives 193. At fadeStep 1, after 19 ticks or about 5.9 s, alpha is 67; the view
     * then slides partly off its edge and the timer stops.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.arg1){
                case 0:

                    if (fadeStep > 0) {

                        fadeStep--;
                        floatImage.setAlpha(200 - (20 - fadeStep) * 7);

                        if (fadeStep == 1) {


                            // setFillAfter keeps the view at its shifted spot: 40 px past the left
                            // edge, or moved right by all but 30 px of its width.
                            if (layoutParams.x <= screenSize.x / 2) {
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation animation = new TranslateAnimation(0, -40, 0, 0);
                                animationSet.setDuration(500);
                                animationSet.addAnimation(animation);
                                animationSet.setFillAfter(true);
                                floatView.startAnimation(animationSet);

                            } else if (layoutParams.x > screenSize.x / 2) {

                                Log.d("kxd", "params.x 右" + floatView.getWidth());
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation animation = new TranslateAnimation(0, floatView.getWidth() - 30, 0, 0);
                                animationSet.setDuration(500);
                                animationSet.addAnimation(animation);
                                animationSet.setFillAfter(true);
                                floatView.startAnimation(animationSet);
                            }

                            // Resetting clickCount makes the next touch slide the button back out
                            // instead of counting as a second tap.
                            clickCount = 0;
                            if (hideTimer != null) {
                                hideTimer.cancel();
                                hideTimer = null;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Asks WebApi for the personal config; a null reply, or one without success true, changes
     * nothing. When data.is_red is true the icon becomes the huanyu_float_nobind drawable, or
     * SdkUtils' unbind bitmap when that is set. The view update is posted with runOnUiThread
     * because the callback may come on another thread.
     */
    private void updateRedDot() {

        WebApi.getInstance().getPersonalConfig(activity,
                accessToken,
                new ResultCallback() {
                    @Override
                    public void result(String json) {

                        if (json == null) {
                            return;
                        }

                        try {
                            final JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.optBoolean("success")) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (jsonObject.optJSONObject("data") != null && jsonObject.optJSONObject("data").optBoolean("is_red")) {
                                            floatImage.setImageResource(activity.getResources().getIdentifier("huanyu_float_nobind", "drawable", activity.getPackageName()));
                                            if(SdkUtils.getFloatUnbindIcon()!=null) {
                                                floatImage.setImageBitmap(SdkUtils.getFloatUnbindIcon());
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Both setters just replace the token. The page intent reads it at tap time, while
     * updateRedDot only sees the value present in onCreate.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void updateAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
