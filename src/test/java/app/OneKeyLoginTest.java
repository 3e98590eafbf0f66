/*
 * Drives the one-key login page, which appears as a dialog when StubServer's config sets
 * local_mobile_login and a login_type. oneKeyGame puts those values in place before init,
 * oneKeyPage waits for the dialog, and view and find look inside it by id or by type and text. The
 * tests press its buttons, then check the login event, the accounts StubServer made, the page the
 * SDK starts next and the screen size GalreLixHelper records. LandscapeGame supplies a
 * juhe_config.xml with JuHe_Landscape set to true through GameHost.assets.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.login.db.UserStore;
import galrelix.GalreLixHelper;
import stubserver.StubServer;

/** Job 7: the carrier one-key login page, its token exchange and its account and quick buttons. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {

    @Test
    public void theFirstScreenIsTheOneKeyPageAndItsCarrierTokenLogsTheGameIn() throws Exception {
        GameHost host = oneKeyGame("5");
        host.sdk.waitForLogoAndShow();
        Dialog page = oneKeyPage(host);
        TextView slogan = view(page, "huanyu_yyslogin_tv_slogan");
        assertEquals("中国移动提供认证服务", slogan.getText().toString());
        // With login_type 5 the quick-login button is absent from the page; with 0 it is present.
        assertNull(view(page, "huanyu_yyslogin_quicklogin"));

        // This button is found by its label text, not by id.
        GameHost.click(find(page, Button.class, "本机号码一键登录"));
        host.waitUntil("login", () -> host.lastEvent().startsWith("login "));
        // The username is the phone that the server account was made for, and the stored user is
        // marked as a phone account.
        JSONObject login = new JSONObject(host.lastEvent().substring(6));
        String phone = login.getString("username");
        assertEquals(phone, StubServer.account(phone).get("phone"));
        assertEquals(StubServer.account(phone).get("user_id"), login.getString("user_id"));
        assertTrue(UserStore.getInstance().getAllUsers().get(0).isPhone());
        host.waitUntil("page closed", () -> !page.isShowing());
        assertEquals("欢迎回来，" + phone, GameHost.toastText());
    }

    @Test
    public void thePhoneLoginButtonOpensThePageWhoseQuickButtonWaitsForTheTickThenRegisters() throws Exception {
        GameHost host = oneKeyGame("0");
        host.sdk.waitForLogoAndShow();
        ContainerActivity accountLogin = GameHost.open(host.nextStarted(host.game));
        GameHost.click(accountLogin, "huanyu_defaultlogin_bt_phonelogin");
        // The phone-login button finishes the account page and shows the one-key dialog in its
        // place.
        assertTrue(accountLogin.isFinishing());
        Dialog page = oneKeyPage(host);

        GameHost.click(view(page, "huanyu_yyslogin_quicklogin"));
        // Until the checkbox is ticked, the quick button only shows the agreement message dialog.
        assertEquals("请先阅读并同意用户协议和隐私政策", GameHost.dialogText());
        // The first CheckBox in the dialog is the agreement tick.
        find(page, CheckBox.class, null).setChecked(true);
        GameHost.click(view(page, "huanyu_yyslogin_quicklogin"));
        host.waitUntil("login", () -> host.lastEvent().startsWith("login "));
        assertNotNull(StubServer.account(new JSONObject(host.lastEvent().substring(6)).getString("username")));
        host.waitUntil("page closed", () -> !page.isShowing());
    }

    @Test
    public void theAccountLinkLeavesForAccountLoginAndLaterStartsAreThePhoneLogin() {
        GameHost host = oneKeyGame("5");
        host.sdk.waitForLogoAndShow();
        Dialog page = oneKeyPage(host);
        GameHost.click(view(page, "huanyu_yyslogin_logintype_account_tv_account_login"));
        // The account link starts page 1 and closes the dialog. Afterwards showLoginPage opens
        // page 4, and so does the first screen after a later init with login_type 5 but no
        // local_mobile_login.
        assertEquals(1, host.nextStarted(host.game).getIntExtra("FUNCTION_CODE", 0));
        host.waitUntil("page closed", () -> !page.isShowing());
        host.sdk.showLoginPage();
        assertEquals(4, host.nextStarted(host.game).getIntExtra("FUNCTION_CODE", 0));

        host = GameHost.create();
        StubServer.config.put("login_type", "5");
        host.init();
        host.sdk.waitForLogoAndShow();
        assertEquals(4, host.nextStarted(host.game).getIntExtra("FUNCTION_CODE", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void thePageTakesThePortraitScreenSizeAndALandscapeBuildTurnsIt() {
        GameHost host = oneKeyGame("5");
        host.sdk.waitForLogoAndShow();
        oneKeyPage(host).dismiss();
        assertEquals(360, GalreLixHelper.getInstance().displayWidth);
        assertEquals(800, GalreLixHelper.getInstance().displayHeight);

        host = oneKeyGame(LandscapeGame.class, "5");
        host.sdk.waitForLogoAndShow();
        oneKeyPage(host);
        assertEquals(800, GalreLixHelper.getInstance().displayWidth);
        assertEquals(360, GalreLixHelper.getInstance().displayHeight);
    }

    /** A game whose build sets JuHe_Landscape to true in juhe_config.xml. */
    public static class LandscapeGame extends Activity {
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // Built once and kept, since getAssets may be called many times. GameHost.assets reads
            // the base context's assets, so it does not call back into this method.
            if (assets == null) {
                assets = GameHost.assets(this, "juhe_config.xml", "<JuHe_Landscape>false", "<JuHe_Landscape>true");
            }
            return assets;
        }
    }

    private static GameHost oneKeyGame(String loginType) {
        return oneKeyGame(Activity.class, loginType);
    }

    private static GameHost oneKeyGame(Class<? extends Activity> game, String loginType) {
        GameHost host = GameHost.create(game);
        StubServer.config.put("local_mobile_login", true);
        StubServer.config.put("login_type", loginType);
        return host.init();
    }

    private static Dialog oneKeyPage(GameHost host) {
        host.waitUntil("one-key page", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog(), CheckBox.class, null) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T view(Dialog dialog, String id) {
        // May return null, which tests use to check that a view is absent.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    private static <T extends View> T find(Dialog dialog, Class<T> type, String text) {
        // Searches from the window's decor view, so every view in the dialog's window is included.
        return find(dialog.getWindow().getDecorView(), type, text);
    }

    /** The first view of this type in the tree, with this text unless text is null. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // When text is given, a matching type must be a TextView for the cast; Button and CheckBox
        // both are.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return type.cast(view);
        }
        // Depth-first in child order, so the first match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
