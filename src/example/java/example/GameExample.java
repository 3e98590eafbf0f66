/*
 * Drives the SDK's login flow in a JVM test: a game activity inits the SDK, and the test method
 * acts as the device, opening each screen the SDK asks for and tapping its views. Control runs
 * from run() through show, tap and waitUntil, which idle the main looper so that posted work and
 * server replies land in order. GameActivity's accessToken is the shared state the test polls to
 * learn that login finished. The calls must follow the order in which the screens appear, since
 * each show takes the next queued start intent.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.callback.SdkListener;
import app.login.FloatBubbleDialog;
import app.util.GameSdkManager;
import stubserver.StubServer;

/**
 * The example: a game Activity that starts the SDK, run under Robolectric against the server
 * stand-in, which plays the device's part (it opens the screens the SDK starts and taps). Run it
 * with {@code mvn -q test -Dtest=GameExample}; it prints what it sees at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's part: init, then the first screen; once logged in, the float bubble and the role. */
    public static class GameActivity extends Activity {
        /**
         * A fresh manager per activity; the listener passed to its init is the only way results
         * come back to the game.
         */
        final GameSdkManager sdk = new GameSdkManager();
        /**
         * Null until onLoginSuccess sets it; run() polls it to learn that the register step ended
         * in a login.
         */
        String accessToken;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Init runs during onCreate, so the cached init info must already be in shared
            // preferences when the activity is built.
            sdk.init(this, new SdkListener() {
                public void onInitSuccess(JSONObject data) {
                    say("game: init succeeded, asking for the first screen");
                    // Asking for the first screen starts an SDK activity, which show(game) then
                    // picks up.
                    sdk.waitForLogoAndShow();
                }

                public void onInitFailed(String code, String msg, String extra) {
                    say("game: init failed, code " + code);
                }

                public void onLoginSuccess(JSONObject data) {
                    say("game: logged in " + data);
                    // optString gives an empty string when the key is absent, so accessToken still
                    // becomes non-null and the wait in run() ends.
                    accessToken = data.optString("access_token");
                    sdk.showFloatView(accessToken);
                    // The last argument is the current time in whole seconds, by integer division:
                    // 1234567 ms gives 1234.
                    sdk.updateRoleInfo(accessToken, "1001", "勇者", "1", "一区", "1", data.optString("user_id"),
                            String.valueOf(System.currentTimeMillis() / 1000));
                }

                public void onLogoutSuccess() {
                    say("game: logged out");
                }

                public void onPaySuccess(JSONObject data) {
                    say("game: paid " + data);
                }

                public void onPayFailed(String code, String msg, String extra) {
                    say("game: pay failed " + msg);
                }
            });
        }
    }

    @Test
    public void run() {
        // The server starts first so that port() is known when the URLs below are built.
        StubServer.start();
        // A bare activity gives the test a context for the settings and the preferences that the
        // SDK reads.
        Activity device = Robolectric.setupActivity(Activity.class);
        Settings.System.putString(device.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-1");
        // In a real game the aggregate layer that loads the SDK caches this init info first.
        String server = "http://127.0.0.1:" + StubServer.port() + "/";
        // commit writes synchronously, so the init info, with every URL pointing at the local
        // server, is in place before the game is built below.
        device.getSharedPreferences("jh_init_info", Context.MODE_PRIVATE).edit().putString("init_info",
                "{\"privacy_info\":{\"data\":{\"default_checked_status\":\"1\",\"agreement_url\":\"" + server
                        + "agreement\",\"policy_url\":\"" + server + "policy\"}},\"age_approprivate_tips\":{\"success\":true,"
                        + "\"data\":{\"icon\":\"" + server + "39login/images/float_normal.png\",\"content_url\":\"" + server
                        + "age\",\"pos_x\":0.05,\"pos_y\":0.3}}}").commit();
        say("device: starting the game");
        // setup runs create, start and resume, so init and the first-screen request both happen
        // here.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // Each show consumes one queued start intent, so the show calls must come in the order the
        // screens are started.
        ContainerActivity login = show(game);
        tap(login, "huanyu_account_login_tv_agree2");
        // The agreement is opened from the login screen, so its intent is queued on login, not on
        // the game.
        ContainerActivity agreement = show(login);
        say("device: the agreement page loads " + shadowOf((WebView) find(agreement, "huanyu_argeement_webview")).getLastLoadedUrl());
        tap(login, "huanyu_defaultlogin_tv_register");
        // getNextStartedActivity already removed the agreement's intent, so this show gets the
        // register screen's intent.
        ContainerActivity register = show(login);
        TextView username = find(register, "huanyu_account_register_et_user");
        // The form is filled from a server reply that arrives later, so the test waits until the
        // field has text.
        waitUntil(() -> username.length() > 0);
        say("device: the register form is filled with the free account " + username.getText());
        tap(register, "huanyu_account_register_bt_register");
        // The wait ends once the game's onLoginSuccess has stored a token, or after 15 s.
        waitUntil(() -> game.accessToken != null);
        say("device: the register screen " + (register.isFinishing() ? "closed" : "is still open")
                + "; the server holds the account: " + (StubServer.account(username.getText().toString()) != null));
        // The bubble is a dialog that may show later than the login callback, so it is polled
        // separately.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof FloatBubbleDialog && d.isShowing()));
        say("device: the float bubble shows over the game: "
                + ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof FloatBubbleDialog && d.isShowing()));
    }

    /** Opens the screen that the activity started last, as the device would. */
    private static ContainerActivity show(Activity from) {
        // A one-slot array lets the lambda hand out the intent, since captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // exactly once.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, next[0]).setup().get();
        // getIntExtra falls back to 0 when the intent carries no FUNCTION_CODE.
        say("device: the SDK opened its screen FUNCTION_CODE " + next[0].getIntExtra("FUNCTION_CODE", 0));
        return screen;
    }

    /** Taps at a person's pace, past ClickGuard's 1.5 s between taps. */
    private static void tap(Activity screen, String id) {
        try {
            // 1600 ms leaves 100 ms to spare over the 1.5 s gap.
            Thread.sleep(1600);
        } catch (InterruptedException e) {
            // An interrupt returns without tapping at all.
            return;
        }
        say("device: tapping " + id);
        find(screen, id).performClick();
    }

    private static <T extends View> T find(Activity screen, String id) {
        // Ids are looked up by name at run time in the screen's own package; T is an unchecked
        // cast, so a wrong view type fails where the result is assigned.
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Polls for at most 15 s and then returns whether or not the condition holds; nothing
        // fails on timeout.
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            // Idling runs the main-thread tasks posted so far, such as reply callbacks, and the
            // short sleep lets other threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        // One last idle drains the work posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
