/*
 * Checks the agreement page, opened with function code 3, and the privacy consent dialog that can
 * stand in front of the login button. Both read their links from init info written to the
 * jh_init_info preferences before the host initialises. The consent dialog appears only when the
 * stub server config sets is_alert_terms before init. Its clickable spans open the same agreement
 * page, with the URL and title passed as intent extras.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.login.PrivacyDialog;
import stubserver.StubServer;

/** Job 9: the agreement pages, FUNCTION_CODE 3, and the privacy consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @Test
    public void theAgreementLinkOpensItsPageWhichKeepsBackAndCloses() {
        GameHost host = withAgreementLinks(GameHost.create()).init();
        ContainerActivity login = host.firstScreen();
        // The second agreement text starts the user agreement page for a result.
        GameHost.click(login, "huanyu_account_login_tv_agree2");
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(3, started.getIntExtra("FUNCTION_CODE", 0));

        ContainerActivity page = GameHost.open(started);
        // Title and URL come from the cached agreement_url; the view ids keep the argeement
        // spelling.
        assertEquals("用户协议", GameHost.<TextView>view(page, "huanyu_argeement_title").getText().toString());
        assertEquals("http://a.example/", shadowOf(GameHost.<WebView>view(page, "huanyu_argeement_webview")).getLastLoadedUrl());
        // Back is swallowed here; only the close button finishes the page.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        GameHost.click(page, "huanyu_argeement_close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void theConsentDialogGatesLoginUntilAgreedAndLinksThePolicy() {
        GameHost host = withAgreementLinks(GameHost.create());
        // is_alert_terms has to be in the server config before init for the consent dialog to be
        // turned on.
        StubServer.config.put("is_alert_terms", true);
        host.init();
        StubServer.addAccount("player01", "secret1", null, null);
        ContainerActivity login = host.firstScreen();
        // Text is set straight on the fields, with no typing.
        GameHost.<EditText>view(login, "huanyu_defaultlogin_et_user").setText("player01");
        GameHost.<EditText>view(login, "huanyu_defaultlogin_et_pwd").setText("secret1");
        GameHost.click(login, "huanyu_defaultlogin_bt_login");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // Refusing closes the dialog and stops the login; the next tap on the button shows the
        // dialog again.
        GameHost.click(dialog.findViewById(id(login, "huanyu_privacy_tips_refuse")));
        assertFalse(dialog.isShowing());

        GameHost.click(login, "huanyu_defaultlogin_bt_login");
        dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(id(login, "huanyu_privacy_tips_message"));
        // Span 1 is the privacy policy link; its intent carries the policy URL and title as
        // SJXY_URL and SJXY_TITLE.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        links[1].onClick(message);
        Intent policy = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(3, policy.getIntExtra("FUNCTION_CODE", 0));
        assertEquals("http://p.example/", policy.getStringExtra("SJXY_URL"));
        assertEquals("隐私政策", policy.getStringExtra("SJXY_TITLE"));

        // Agreeing only closes the dialog: no login event follows until the button is tapped
        // again.
        GameHost.click(dialog.findViewById(id(login, "huanyu_privacy_tips_agree")));
        assertFalse(dialog.isShowing());
        assertEquals(List.of("init"), host.events);
        GameHost.click(login, "huanyu_defaultlogin_bt_login");
        host.waitUntil("login", login::isFinishing);
        assertTrue(host.lastEvent().startsWith("login "));
    }

    /** Init info cached by an earlier start, holding the agreement and policy links. */
    private static GameHost withAgreementLinks(GameHost host) {
        // Written with commit so the cache exists before init reads it.
        host.game.getSharedPreferences("jh_init_info", Context.MODE_PRIVATE).edit().putString("init_info",
                "{\"privacy_info\":{\"data\":{\"default_checked_status\":\"1\",\"policy_url\":\"http://p.example/\","
                        + "\"agreement_url\":\"http://a.example/\"}}}").commit();
        return host;
    }

    /**
     * Resolves a view id by name in the app package, for views found inside the dialog.
     */
    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
