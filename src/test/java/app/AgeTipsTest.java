/*
 * Checks the age-tips icon dialog over the login screens, driven by init info written to the
 * jh_init_info preferences before the host initialises. The cached JSON's age_approprivate_tips
 * block gives the icon image, the age page URL and the icon position as fractions of the display,
 * and its success flag decides whether the icon appears at all.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.huanyu.views.activitys.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.login.AgeTipsDialog;

/** Job 16: the age-tips icon on the login screens, and the age page it opens. */
@RunWith(RobolectricTestRunner.class)
public class AgeTipsTest {

    /**
     * Init info in the shape the SDK caches; the key spelling age_approprivate_tips must stay as
     * is, and both URLs point at the stub server on port 18080.
     */
    private static final String TIPS = "{\"privacy_info\":{\"data\":{}},\"age_approprivate_tips\":{\"success\":true,\"data\":{"
            + "\"icon\":\"http://127.0.0.1:18080/39login/images/float_normal.png\",\"content_url\":\"http://127.0.0.1:18080/age\","
            + "\"pos_x\":0.1,\"pos_y\":0.5}}}";

    @Test
    public void theLoginScreenShowsTheIconWhoseTapOpensTheAgePage() {
        GameHost host = withCachedInfo(TIPS);
        host.sdk.waitForLogoAndShow();
        ContainerActivity login = GameHost.open(host.nextStarted(host.game));
        AgeTipsDialog icon = shownIcon(host);
        ImageView image = icon.findViewById(login.getResources().getIdentifier("huanyu_age_tips_iv", "id", login.getPackageName()));
        // The icon image is loaded from the stub server, so the test waits until its first pixel
        // has the served image's colour.
        host.waitUntil("icon image", () -> ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == 0xff3366cc);
        WindowManager.LayoutParams at = icon.getWindow().getAttributes();
        // pos_x 0.1 and pos_y 0.5 are scaled by the display size and truncated to int; a width of
        // 320, for example, gives x 32.
        assertEquals((int) (login.getWindowManager().getDefaultDisplay().getWidth() * 0.1), at.x);
        assertEquals((int) (login.getWindowManager().getDefaultDisplay().getHeight() * 0.5), at.y);

        GameHost.click(image);
        Intent next = host.nextStarted(login);
        // Tapping the icon starts function code 11, the age page, in the container activity.
        assertEquals(11, next.getIntExtra("FUNCTION_CODE", 0));
        ContainerActivity agePage = GameHost.open(next);
        assertEquals("http://127.0.0.1:18080/age", shadowOf(GameHost.<WebView>view(agePage, "huanyu_age_fit_webview")).getLastLoadedUrl());
        // The close button finishes the age page.
        GameHost.click(agePage, "huanyu_age_fit_close");
        assertTrue(agePage.isFinishing());
    }

    @Test
    public void theIconNeedsSuccessfulTipsAndLeavesWithItsScreen() {
        // With success set to false the icon stays away, even on the phone login screen, function
        // code 4.
        GameHost host = withCachedInfo(TIPS.replace("true", "false"));
        GameHost.open(4, null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AgeTipsDialog);

        host = withCachedInfo(TIPS);
        // Built through a controller rather than GameHost.open so the test holds the controller
        // and can destroy the screen.
        Intent phoneLogin = new Intent().putExtra("FUNCTION_CODE", 4).setClassName("com.unity3d.player", ContainerActivity.class.getName());
        ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class, phoneLogin).setup();
        AgeTipsDialog icon = shownIcon(host);
        screen.destroy();
        // Destroying the screen hides its icon.
        host.waitUntil("icon hidden", () -> !icon.isShowing());
    }

    private static GameHost withCachedInfo(String info) {
        GameHost host = GameHost.create();
        // commit, not apply, so the cache is on disk before init reads it.
        host.game.getSharedPreferences("jh_init_info", Context.MODE_PRIVATE).edit().putString("init_info", info).commit();
        return host.init();
    }

    private static AgeTipsDialog shownIcon(GameHost host) {
        // The icon counts as shown only when it is the latest dialog and is showing.
        host.waitUntil("age-tips icon", () -> ShadowDialog.getLatestDialog() instanceof AgeTipsDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AgeTipsDialog) ShadowDialog.getLatestDialog();
    }
}
