package galrelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huanyu.views.activitys.ContainerActivity;

import app.callback.AgreementCallback;
import app.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.db.WebApi;

public class UpdateChecker {
    public static UpdateChecker getInstance() {
        if (instance == null) instance = new UpdateChecker();
        return instance;
    }

    /**
     * callback.onComplete runs only when there is nothing to show: a null result, success false,
     * no data object, or JSON that fails to parse. On success an update screen (FUNCTION_CODE 16)
     * opens and the callback is not called here, so continuing is left to that screen. A missing
     * title, content or update_url becomes an empty string.
     */
    public void checkUpdate(Activity activity, AgreementCallback callback) {
        WebApi.getInstance().checkVersion(activity, new ResultCallback() {
            @Override
            public void result(String result) {
                if (result == null) {
                    callback.onComplete();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success") && json.optJSONObject("data") != null) {
                        String title = json.optJSONObject("data").optString("title", "");
                        String content = json.optJSONObject("data").optString("content", "");
                        String update_url = json.optJSONObject("data").optString("update_url", "");
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", 16);
                        bundle.putString("title", title);
                        bundle.putString("content", content);
                        bundle.putString("update_url", update_url);
                        intent.putExtras(bundle);
                        intent.setClass(activity, ContainerActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    } else {
                        callback.onComplete();
                    }
                } catch (JSONException e) {
                    callback.onComplete();
                }
            }
        });
    }

    public static UpdateChecker instance;
}
