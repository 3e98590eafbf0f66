/*
 * Drives the account login screen through a started game host and the stub server, then checks
 * what a login leaves behind: the host's event list, the welcome toast, the stored account and the
 * policy flag. Each test builds its own host with GameHost.start and either reads the first screen
 * or opens one by function code. Stub server accounts decide whether the server accepts a login.
 * The last test writes an old-layout database before the SDK shows its first screen, then reads
 * what the user store kept from it.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.huanyu.views.activitys.ContainerActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.db.UserStore;
import app.util.SdkRecord;
import galrelix.PolicyPrefs;
import stubserver.StubServer;

/** Job 3: account and password login, FUNCTION_CODE 1. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void loginReachesTheGameAndIsStored() {
        GameHost host = GameHost.start();
        // addAccount returns the server's id for player01, which the login event must echo as
        // user_id.
        String userId = StubServer.addAccount("player01", "secret1", null, null);
        ContainerActivity page = host.firstScreen();
        // The agreement is ticked first; without it the login button stops at the agreement
        // dialog, as the next test shows.
        GameHost.click(page, "huanyu_account_login_bt_agree");
        GameHost.type(page, "huanyu_defaultlogin_et_user", "player01");
        GameHost.type(page, "huanyu_defaultlogin_et_pwd", "secret1");
        GameHost.click(page, "huanyu_defaultlogin_bt_login");

        // The page finishing marks the end of the login flow, so the event, toast and store are
        // read only after it.
        host.waitUntil("login", page::isFinishing);
        assertTrue(host.lastEvent().startsWith("login "));
        assertTrue(host.lastEvent().contains("\"user_id\":\"" + userId + "\""));
        assertTrue(host.lastEvent().contains("\"access_token\":\""));
        assertEquals("欢迎回来，player01", GameHost.toastText());
        // The store keeps the password exactly as typed; get(0) is the only account saved in this
        // test.
        assertEquals("secret1", UserStore.getInstance().getAllUsers().get(0).getPassword());
        // Ticking the agreement on the screen is persisted in PolicyPrefs.
        assertTrue(PolicyPrefs.getInstance().isPolicyAgreed(page));
    }

    @Test
    public void loginStopsAtTheAgreementEmptyFieldsAndAServerRefusal() {
        GameHost host = GameHost.start();
        StubServer.addAccount("player01", "secret1", null, null);
        ContainerActivity page = host.firstScreen();
        // With nothing ticked or typed, the agreement check comes before the empty-field checks.
        GameHost.click(page, "huanyu_defaultlogin_bt_login");
        assertEquals("请先阅读并同意用户协议和隐私政策", GameHost.dialogText());

        // Tapping the agreement text ticks it too, so the next taps reach the account and password
        // checks in that order.
        GameHost.click(page, "huanyu_account_login_tv_agree1");
        GameHost.click(page, "huanyu_defaultlogin_bt_login");
        assertEquals("请输入账号", GameHost.dialogText());
        GameHost.type(page, "huanyu_defaultlogin_et_user", "player01");
        GameHost.click(page, "huanyu_defaultlogin_bt_login");
        assertEquals("请输入密码", GameHost.dialogText());
        GameHost.type(page, "huanyu_defaultlogin_et_pwd", "wrong1");
        GameHost.click(page, "huanyu_defaultlogin_bt_login");
        // The refusal text comes from the stub server and appears in the same dialog as the local
        // checks.
        host.waitUntil("refusal", () -> "wrong password".equals(GameHost.dialogText()));

        // A refused login leaves the page open, adds no event after init and saves no account; an
        // empty store gives null from getAllUsers, not an empty list.
        assertFalse(page.isFinishing());
        assertEquals(List.of("init"), host.events);
        assertNull(UserStore.getInstance().getAllUsers());
    }

    @Test
    public void storedAccountsFillTheFormAndCanBePickedOrDeletedAndTheEyeShowsThePassword() {
        GameHost host = GameHost.start();
        host.firstScreen();
        // Accounts go straight into the store here, without a login.
        UserStore.getInstance().saveUser("older01", "secret1", "0", "0", "0", "0");
        long saved = System.currentTimeMillis();
        // Waits for the clock to move on so newer01 gets a strictly later login time; the form
        // shows the newest account, so equal times would leave the order open.
        host.waitUntil("a later login time", () -> System.currentTimeMillis() > saved);
        UserStore.getInstance().saveUser("newer01", "secret2", "0", "0", "0", "0");
        // The page is opened after both saves, so the form is filled from the store when it is
        // created.
        ContainerActivity page = GameHost.open(1, null);
        EditText user = GameHost.view(page, "huanyu_defaultlogin_et_user");
        EditText password = GameHost.view(page, "huanyu_defaultlogin_et_pwd");
        assertEquals("newer01", user.getText().toString());
        assertEquals("secret2", password.getText().toString());

        ListView list = GameHost.view(page, "huanyu_defaultlogin_userlist");
        openList(page, list);
        // Row 1 is older01: the list runs newest first, the same order that put newer01 in the
        // form.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("older01", user.getText().toString());
        assertEquals("secret1", password.getText().toString());
        // Picking a row fills both fields and hides the list.
        assertEquals(View.GONE, list.getVisibility());
        // Lets pending main-looper work from the pick run out before the list is opened again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        openList(page, list);
        // Deleting older01 from its row leaves one account, and the form keeps newer01.
        GameHost.click(list.getChildAt(1).findViewById(id(page, "huanyu_default_login_list_delete_user")));
        assertEquals(1, UserStore.getInstance().getAllUsers().size());
        assertEquals("newer01", user.getText().toString());

        // The eye toggles the password field between the masked and plain transformation methods,
        // starting masked.
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        GameHost.click(page, "huanyu_defaultlogin_iv_eye");
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        GameHost.click(page, "huanyu_defaultlogin_iv_eye");
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
    }

    @Test
    public void anOldStoreKeepsItsAccountsTurnsTouristsIntoAccountsWithoutPasswordAndDropsGuestIds() {
        GameHost host = GameHost.start();
        // Builds a store in the old layout: sjsdk/sjsdk.db under the app's external files folder,
        // with a USER table of text columns.
        File folder = new File(host.game.getExternalFilesDir(null), "sjsdk");
        folder.mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(folder, "sjsdk.db"), null);
        old.execSQL("create table USER(id integer primary key autoincrement, username text, password text,"
                + " loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)");
        String row = "insert into USER(username, password, loginTime, isTourist, isBind, isPhone, isSMRZSuccess)"
                + " values (?, ?, ?, ?, ?, ?, ?)";
        // A regular account with the phone and real-name columns set; it is kept as it is.
        old.execSQL(row, new Object[] {"player01", "secret1", "100", "0", "0", "1", "1"});
        // A bound tourist; it turns into an account without password.
        old.execSQL(row, new Object[] {"guest01", "secret2", "200", "1", "1", null, null});
        // A tourist whose name is a 32-character hex string; this row is dropped.
        old.execSQL(row, new Object[] {"0123456789abcdef0123456789abcdef", "secret3", "300", "1", "0", "0", "0"});
        old.close();

        // The store is read only after the SDK has shown its first screen, by which point the old
        // rows have been carried over.
        host.sdk.waitForLogoAndShow();
        List<SdkRecord> accounts = UserStore.getInstance().getAllUsers();
        assertEquals(2, accounts.size());
        SdkRecord kept = accounts.get(0);
        assertEquals("player01", kept.getName());
        assertEquals("secret1", kept.getPassword());
        // The loginTime text "100" becomes the numeric timestamp 100.
        assertEquals(100, kept.getTimestamp());
        assertTrue(kept.isPhone() && kept.isRealNameVerified());
        SdkRecord tourist = accounts.get(1);
        assertEquals("guest01", tourist.getName());
        // A carried-over tourist gets "0" as password, the value AutoLoginTest treats as no
        // password, and a new login time later than its old 200.
        assertEquals("0", tourist.getPassword());
        assertTrue(tourist.getTimestamp() > 200);
        // Only isBind survives; the tourist, phone and real-name flags come out false, the null
        // columns included.
        assertFalse(tourist.isTourist() || tourist.isPhone() || tourist.isRealNameVerified());
        assertTrue(tourist.isBind());
    }

    /** Taps the arrow and lets its 500 ms turn end, as the list waits for it. */
    private static void openList(ContainerActivity page, ListView list) {
        GameHost.click(page, "huanyu_defaultlogin_iv_arrow");
        // One second outlasts the 500 ms turn, so the list is visible by the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, list.getVisibility());
        // Robolectric does not lay out list rows by itself; populating them makes getChildAt
        // return the row views used by the callers.
        shadowOf(list).populateItems();
    }


    /**
     * Resolves a view id by name in the page's package, for views found inside a list row.
     */
    private static int id(ContainerActivity page, String name) {
        return page.getResources().getIdentifier(name, "id", page.getPackageName());
    }
}
