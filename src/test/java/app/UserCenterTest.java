/*
 * Tests the user center page, a ContainerActivity opened with function code 6 whose WebView
 * exposes a UserCenterView to the page's script under the name "android". A test reaches the page
 * either through the game SDK, with openGameBbs after updateRoleInfo, or directly through
 * center(). It then calls the bridge methods the page's script would call and checks the intents
 * started, the events reported to the game, stored data and the dialogs shown. The helpers fetch
 * the page, its bridge, its last loaded URL and the float bubble dialog.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.huanyu.views.activitys.ContainerActivity;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import app.login.FloatBubbleDialog;
import app.login.UserCenterView;
import app.login.db.UserStore;
import galrelix.PolicyPrefs;

/** Job 12: the user center web page with the game's role data, and its script bridge. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Test
    public void theGameBbsOpensTheUserCenterWithTheRoleData() {
        GameHost host = GameHost.start();
        // The role data given here comes back in the URL below: server s1, role r1 and user u1,
        // with the Chinese server and role names percent-encoded as UTF-8.
        host.sdk.updateRoleInfo("tok", "r1", "勇者", "s1", "一区", "10", "u1", "1700000000");
        host.sdk.openGameBbs("tok123");
        Intent next = host.nextStarted(host.game);
        assertEquals(6, next.getIntExtra("FUNCTION_CODE", 0));
        ContainerActivity page = GameHost.open(next);
        // The token comes from the openGameBbs argument, and extend carries {"isPortrait":true}
        // URL-encoded; open=1 comes only from this path, as the check on the plain bundle below
        // shows.
        assertEquals("http://127.0.0.1:18080/center/index?access_token=tok123&jh_appid=0&package_id=1&server_id=s1&role_id=r1"
                + "&server_name=%E4%B8%80%E5%8C%BA&role_name=%E5%8B%87%E8%80%85&jh_userid=u1&open=1&extend=%7B%22isPortrait%22%3Atrue%7D",
                loadedUrl(page));
        // MIXED_CONTENT_NEVER_ALLOW makes the WebView refuse http resources inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                GameHost.<WebView>view(page, "huanyu_user_center_webview").getSettings().getMixedContentMode());

        // A page opened from a bundle holding only the token has no open=1 flag.
        Bundle plain = new Bundle();
        plain.putString("HYGame_AccessToken", "tok123");
        assertFalse(loadedUrl(GameHost.open(6, plain)).contains("&open=1"));
    }

    @Test
    public void logoutAndChangePasswordLogTheGameOut() {
        GameHost host = GameHost.start();
        // The activity this starts is taken off the queue here, so the nextStarted call after
        // showLoginPage returns the page that call starts.
        host.sdk.waitForLogoAndShow();
        host.nextStarted(host.game);
        // A saved user and an agreed policy give logout and changePassword something to clear:
        // logout withdraws the agreement, and changePassword leaves the stored password as "0".
        UserStore.getInstance().saveUser("alice01", "secret1", "0", "0", "0", "0");
        PolicyPrefs.getInstance().setPolicyAgreed(host.game, true);

        ContainerActivity center = center();
        script(center).logout("");
        assertEquals("logout", host.lastEvent());
        assertTrue(center.isFinishing());
        assertFalse(PolicyPrefs.getInstance().isPolicyAgreed(host.game));
        host.sdk.showLoginPage();
        // After logout the login page can still be opened, with function code 1.
        assertEquals(1, host.nextStarted(host.game).getIntExtra("FUNCTION_CODE", 0));

        center = center();
        script(center).changePassword("");
        // The list holds init from start(), the logout from the bridge's logout, and a second
        // logout reported by changePassword.
        assertEquals(List.of("init", "logout", "logout"), host.events);
        assertEquals("0", UserStore.getInstance().getAllUsers().get(0).getPassword());
        assertTrue(center.isFinishing());
    }

    @Test
    public void theScriptOpensTheBoxAndTheBrowserRedrawsTheBubbleAndCloses() {
        GameHost host = GameHost.start();
        ContainerActivity center = center();
        UserCenterView script = script(center);
        // While the box app is not installed, openBox opens download_url; once it is installed,
        // the second call opens startUrl, even with download_url empty.
        script.openBox("{\"bundle_id\":\"com.example.box\",\"download_url\":\"http://127.0.0.1:18080/box.apk\",\"startUrl\":\"\"}");
        assertEquals("http://127.0.0.1:18080/box.apk", shadowOf(center).getNextStartedActivity().getDataString());
        PackageInfo box = new PackageInfo();
        box.packageName = "com.example.box";
        // Installing the package through the shadow package manager is what switches openBox from
        // the download to startUrl.
        shadowOf(center.getPackageManager()).installPackage(box);
        script.openBox("{\"bundle_id\":\"com.example.box\",\"download_url\":\"\",\"startUrl\":\"box://gift\"}");
        assertEquals("box://gift", shadowOf(center).getNextStartedActivity().getDataString());
        script.openBrowser("http://127.0.0.1:18080/");
        Intent browser = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/", browser.getDataString());

        // hideRedPoint must dismiss the bubble that is showing and show a new FloatBubbleDialog in
        // its place.
        host.sdk.showFloatView("tok123");
        Dialog bubble = shownBubble(host);
        script.hideRedPoint("");
        // The wait compares identity, so it ends only when a different dialog object is the latest
        // showing bubble.
        host.waitUntil("new bubble", () -> shownBubble(host) != bubble);
        assertFalse(bubble.isShowing());
        script.close("");
        assertTrue(center.isFinishing());
        center = center();
        // The page's close view finishes the page, as the bridge's close call does.
        GameHost.click(center, "huanyu_user_center_close");
        assertTrue(center.isFinishing());
    }

    @Test
    public void callingTheServicePhoneNeedsThePhonePermission() {
        GameHost.start();
        ContainerActivity center = center();
        // The phone number arrives as JSON, and a confirmation dialog shows it before any
        // permission request.
        script(center).startCallPhone("{\"phone\":\"4000000000\"}");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("即将拨打客服电话:4000000000", shadowOf(ask).getMessage().toString());
        GameHost.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // The permission request goes out with code 39; a denial returned under that code shows a
        // message and starts an intent with the system's permission request action.
        assertEquals(39, shadowOf(center).getLastRequestedPermission().requestCode);
        center.onRequestPermissionsResult(39, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("未获得拨打电话权限，无法拨打客服电话", GameHost.dialogText());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(center).getNextStartedActivity().getAction());

        // With the permission already granted, confirming places the call at once with ACTION_CALL
        // and a tel: URI.
        shadowOf(center.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        script(center).startCallPhone("{\"phone\":\"4000000000\"}");
        GameHost.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent call = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void cancellingTheAuthorizationWithdrawsConsentAndEndsTheProcess() {
        GameHost host = GameHost.start();
        ContainerActivity center = center();
        List<Integer> exits = new CopyOnWriteArrayList<>();
        // The previous security manager is restored in finally, so later tests run without this
        // one.
        SecurityManager before = System.getSecurityManager();
        // Stands in for the process end so that the test JVM lives on.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission check keeps the manager from blocking the rest of
            // the test; only the exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            // Recording the status before throwing lets the test check that an exit with status 0
            // was asked for.
            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            script(center).cancelAuthorization("");
            // The default of true makes a missing key fail the check, so cancelAuthorization must
            // have written privacy_ok as false.
            assertFalse(center.getSharedPreferences("jh_privacy", Context.MODE_PRIVATE).getBoolean("privacy_ok", true));
            assertTrue(center.isFinishing());
            // The wait allows the exit to come after the bridge call has returned.
            host.waitUntil("process end", () -> !exits.isEmpty());
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(List.of(0), exits);
        // Besides asking for the exit, the code kills its own process, which ShadowProcess records
        // for this pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Opens the user center straight from a bundle with function code 6 and a token, without the
     * SDK's openGameBbs or any role data.
     */
    private static ContainerActivity center() {
        Bundle extras = new Bundle();
        extras.putString("HYGame_AccessToken", "tok123");
        return GameHost.open(6, extras);
    }

    private static UserCenterView script(ContainerActivity center) {
        // The cast holds only because the page registers a UserCenterView under the script name
        // "android".
        return (UserCenterView) shadowOf(GameHost.<WebView>view(center, "huanyu_user_center_webview")).getJavascriptInterface("android");
    }

    private static String loadedUrl(ContainerActivity center) {
        return shadowOf(GameHost.<WebView>view(center, "huanyu_user_center_webview")).getLastLoadedUrl();
    }

    private static Dialog shownBubble(GameHost host) {
        // The bubble can appear after the call that asks for it returns, so this waits until the
        // latest dialog is a FloatBubbleDialog that is showing.
        host.waitUntil("float bubble", () -> ShadowDialog.getLatestDialog() instanceof FloatBubbleDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
