/*
 * Shows a full-screen consent dialog that cannot be cancelled and whose message holds two tappable
 * phrases; each phrase opens ContainerActivity with a URL taken from GameSdkManager. onCreate
 * inflates the layout by resource name and builds the linked text through createPrivacyMessage. It
 * wires the refuse and agree buttons through ClickGuard, and only agree calls the
 * AgreementCallback before dismissing. show then sets the window to the display's real pixel size,
 * after super.show() has put the window up.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import app.callback.AgreementCallback;
import app.login.db.ClickGuard;
import app.login.db.ResourceHelper;
import app.util.GameSdkManager;

public class PrivacyDialog extends Dialog {
    private Activity activity;
    /**
     * Holds the window attributes set in onCreate; show reads the window's attributes again
     * instead of using this field.
     */
    private WindowManager.LayoutParams layoutParams;
    private View mView;
    private TextView messageTV;
    private TextView refuseTV;
    private TextView agreeTV;
    /**
     * Only the agree button calls onComplete on this callback; refusing dismisses without telling
     * the caller.
     */
    private AgreementCallback privacyCallback;

    public PrivacyDialog(Activity activity, AgreementCallback agreementCallback) {
        // The dialog theme is found by name through ResourceHelper at runtime, so a style with
        // that name must exist in the host app's resources.
        super(activity, ResourceHelper.getInstance().getStyleId(activity, "HYGame_Activity_Dialog"));
        this.activity = activity;
        privacyCallback = agreementCallback;
    }

    /**
     * Each linked range starts where indexOf finds the phrase in the full message and runs for the
     * phrase's length, so a message "Read A and B" with phrase "A" at index 5 gets spans over
     * [5,6). Returns null when the message resource is missing, and the TextView then shows no
     * text.
     */
    private SpannableString createPrivacyMessage() {
        String tishi = ResourceHelper.getInstance().getStringByName(activity, "huanyu_privacy_message");
        if (tishi == null) {
            return null;
        }
        String yhxyStr = ResourceHelper.getInstance().getStringByName(activity, "huanyu_agree_3");
        String yszcStr = ResourceHelper.getInstance().getStringByName(activity, "huanyu_agree_yinsi");

        // indexOf matches only the first occurrence, so a phrase that appears twice is linked
        // once.
        int yhxy_start = tishi.indexOf(yhxyStr);
        int yszc_start = tishi.indexOf(yszcStr);

        Log.d("kxd", "yhxy_start = " + yhxy_start);
        Log.d("kxd", "yszc_start = " + yszc_start);

        SpannableString spannableString = new SpannableString(tishi);
        // Each link is a ClickableSpan plus a ForegroundColorSpan over the same range, so the
        // tappable text is also drawn in blue.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("kxd", "yhxy click");
                // When GameSdkManager has no agreement URL, the tap does nothing.
                String url = GameSdkManager.getInstance().getAgreementUrl();
                if (url != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Both links send the same FUNCTION_CODE and keys to ContainerActivity and
                    // differ only in the URL and the title string.
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", url);
                    bundle.putString("SJXY_TITLE", ResourceHelper.getInstance().getStringByName(activity, "huanyu_yhxy"));
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    // Passing 0 for both animations shows the new page with no transition.
                    activity.overridePendingTransition(0, 0);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd", "yhxy click updateDrawState");
                // With the underline turned off, the colour span is the only sign that the text is
                // a link.
                ds.setUnderlineText(false);
            }
        }, yhxy_start, yhxy_start + yhxyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0, 76, 255)), yhxy_start, yhxy_start + yhxyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("kxd", "yszc click");
                // Same flow as the agreement link, but with the policy URL and the huanyu_yszc
                // title.
                String url = GameSdkManager.getInstance().getPolicyUrl();
                if (url != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", url);
                    bundle.putString("SJXY_TITLE", ResourceHelper.getInstance().getStringByName(activity, "huanyu_yszc"));
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd", "yszc click updateDrawState");
                ds.setUnderlineText(false);
            }
        }, yszc_start, yszc_start + yszcStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0, 76, 255)), yszc_start, yszc_start + yszcStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置全屏
        super.onCreate(savedInstanceState);
        // The flags are set on the dialog's own decor view, because a dialog window does not
        // inherit the activity's fullscreen state.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The view is inflated with no parent, so the root's XML layout params are not applied;
        // show sets the size instead.
        mView = inflater.inflate(ResourceHelper.getInstance().getLayoutId(activity, "huanyu_privacy_tips"), null);
        setContentView(mView);

        messageTV = mView.findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_privacy_tips_message"));
        messageTV.setText(createPrivacyMessage());
        // LinkMovementMethod sends taps on the text to the ClickableSpans; without it the spans
        // are drawn but never fire.
        messageTV.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the selection colour that LinkMovementMethod paints on a
        // tapped link.
        messageTV.setHighlightColor(Color.TRANSPARENT);

        refuseTV = mView.findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_privacy_tips_refuse"));
        Runnable refuseRun = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
        ClickGuard.setSafeClickListener(refuseTV, refuseRun);

        agreeTV = mView.findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_privacy_tips_agree"));
        Runnable agreeRun = new Runnable() {
            @Override
            public void run() {
                // onComplete runs before dismiss, so the caller is told about the agreement while
                // the dialog is still showing.
                privacyCallback.onComplete();
                dismiss();
            }
        };
        ClickGuard.setSafeClickListener(agreeTV, agreeRun);

        // Back presses and outside touches cannot close the dialog; only the two buttons can.
        setCancelable(false);

        Window dialogWindow = this.getWindow();
        layoutParams = dialogWindow.getAttributes();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Assigning flags replaces every flag the theme had set, leaving only
        // FLAG_LOCAL_FOCUS_MODE.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    public void show() {
        super.show();

        // getRealSize includes the areas used by system bars, so a 1080 by 2400 panel gives width
        // 1080 and height 2400, and the dialog covers the whole screen.
        WindowManager windowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        int mRealSizeHeight = outPoint.y;
        int mRealSizeWidth = outPoint.x;
        Log.d("kxd", "mRealSizeHeight = " + mRealSizeHeight + ", mRealSizeWidth = " + mRealSizeWidth);

        //set dialog size
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = mRealSizeHeight;
        lp.width = mRealSizeWidth;
        // The size is applied after super.show(), so it targets the window that is now showing.
        this.getWindow().setAttributes(lp);
    }
}
