/*
 * Collects a name and an ID number, checks them locally, and sends them to WebApi.verifyIdentity.
 * The JSON reply decides the next step: either the verify callback held by GameSdkManager gets
 * onSuccess and the screen closes, or it gets onFailed and a dialog shows. The constructor must
 * run first, because it sets the layout, looks up the views that submit reads, and wires the
 * confirm button to submit through ClickGuard. The activity and access token sit in static fields
 * shared by every instance, so each construction replaces the values that submit and its callback
 * use.
 */
package app.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;
import com.huanyu.views.zdy.HYGameEditText;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ActivityCallback;
import app.callback.ResultCallback;
import app.login.db.ClickGuard;
import app.login.db.ResourceHelper;
import app.login.db.AppConfig;
import app.login.db.WebApi;
import app.util.GameSdkManager;
import app.util.SdkUtils;

/**
 * Real-name verification screen. It posts a name and an 18-character ID number with the access
 * token from the launching bundle, then reports the outcome through the SDK's verify callback.
 */
public class RealNameView implements ActivityCallback {

    private static ContainerActivity activity;

    /**
     * Read from the "HYGame_AccessToken" bundle entry. Bundle.getString gives null when that entry
     * is absent, and the value is passed to verifyIdentity as is.
     */
    private static String accessToken;

    private HYGameEditText nameEdit;
    private HYGameEditText idNumberEdit;
    private Button confirmButton;
    private TextView messageView;

    /**
     * Resolves a resource by name within the activity's package. getIdentifier yields 0 when no
     * resource of that name and type exists.
     */
    public int getResourceId(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public RealNameView(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;

        activity.setContentView(getResourceId("huanyu_smrz_view", "layout"));

        accessToken = bundle.getString("HYGame_AccessToken");

        ImageView logoView = activity.findViewById(getResourceId("huanyu_smrz_logo", "id"));
        // Chooses the logo bitmap for the current orientation, as judged by AppConfig.isLandscape.
        if (AppConfig.isLandscape(activity)) {
            logoView.setImageBitmap(SdkUtils.getLandscapeLogo());
        } else {
            logoView.setImageBitmap(SdkUtils.getPortraitLogo());
        }

        messageView = activity.findViewById(getResourceId("huanyu_smrz_tv_msg", "id"));
        nameEdit = activity.findViewById(getResourceId("huanyu_smrz_et_name", "id"));
        idNumberEdit = activity.findViewById(getResourceId("huanyu_smrz_et_numbers", "id"));
        confirmButton = activity.findViewById(getResourceId("huanyu_smrz_bt_confirm", "id"));

        ClickGuard.setSafeClickListener(confirmButton, new Runnable() {
            public void run() {
                submit();
            }
        });

        messageView.setText(GameSdkManager.getInstance().getAntiAddictionMsg().toString());
    }

    @Override
    public void onResume() {

    }

    private void submit() {
        // Each check trims the text first, so a name made only of spaces counts as empty.
        if (nameEdit.getText().toString().trim().length() == 0) {
            SdkUtils.showMessageDialog(activity, "请输入姓名！", 2, 3);
            return;
        }

        if (idNumberEdit.getText().toString().trim().length() == 0) {
            SdkUtils.showMessageDialog(activity, "请输入身份证号码！", 2, 3);
            return;
        }

        // The checks stop at the first failure: empty name, empty ID, then a trimmed ID length
        // other than exactly 18. For example, a 17-character entry passes the emptiness check and
        // is refused here, while 18 characters plus a trailing space pass.
        if (idNumberEdit.getText().toString().trim().length() != 18) {
            SdkUtils.showMessageDialog(activity, "身份证号码输入有误！", 2, 3);
            return;
        }

        // Both values are sent trimmed, matching what the checks measured.
        WebApi.getInstance().verifyIdentity(activity, accessToken, nameEdit.getText().toString().trim(), idNumberEdit.getText().toString().trim(), new ResultCallback() {
            @Override
            public void result(String result) {
                // A null result is handled before parsing: it shows the host URL error text and
                // leaves the verify callback uncalled.
                if (result == null) {
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_hosturl_error"), 2, 3);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean returns false when "success" is missing or not a boolean. Such
                    // replies take the failure branch with -1002 and show whatever "msg" holds, or
                    // an empty string if it is absent.
                    if (jsonObject.optBoolean("success")) {
                        GameSdkManager.getInstance().getVerifyCallback().onSuccess("success");
                        activity.finish();
                    } else {
                        SdkUtils.showMessageDialog(activity, jsonObject.optString("msg"), 2, 3);
                        GameSdkManager.getInstance().getVerifyCallback().onFailed(-1002);
                    }
                } catch (JSONException ex) {
                    // Unparseable text reports -1001 instead, keeping it apart from the -1002 case
                    // above.
                    ex.printStackTrace();
                    SdkUtils.showMessageDialog(activity, "json error", 2, 3);
                    GameSdkManager.getInstance().getVerifyCallback().onFailed(-1001);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key; the back key only adds a log line.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            Log.d("kxd", "KEYCODE_BACK");
            return false;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
