/*
 * Checks which screen the SDK starts first, read from the FUNCTION_CODE extra of the started
 * intent. With no stored user the code is 1, and once UserStore holds a user it is 9. Right after
 * logout it is 1 once, then 9 again. A failed logo download still leads to a start. Login type 5
 * shows a one-key dialog once per init, then 4, or 1 when a cloud game host package is installed.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.login.db.UserStore;
import app.login.db.WebApi;
import stubserver.StubServer;

/** Job 2: the first screen that waitForLogoAndShow and showLoginPage start. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    @Test
    public void accountLoginFirstThenAutoLoginOnceAnAccountIsStoredButNotRightAfterLogout() {
        GameHost host = GameHost.start();
        // This start also leaves the landscape logo saved under sjsdk in the files dir.
        host.sdk.waitForLogoAndShow();
        assertEquals(1, functionCode(host.nextStarted(host.game)));
        assertTrue(new File(host.game.getFilesDir(), "sjsdk/logo_landscape.png").exists());

        UserStore.getInstance().saveUser("player01", "secret1", "0", "0", "0", "0");
        // A saved user changes the first screen from 1 to 9.
        host.sdk.waitForLogoAndShow();
        assertEquals(9, functionCode(host.nextStarted(host.game)));

        host.sdk.logout(StubServer.tokenFor("player01"));
        host.waitUntil("logout", () -> "logout".equals(host.lastEvent()));
        // The first showLoginPage after logout gives 1 and the next one gives 9, so logout holds
        // off the code-9 start only once.
        host.sdk.showLoginPage();
        assertEquals(1, functionCode(host.nextStarted(host.game)));
        host.sdk.showLoginPage();
        assertEquals(9, functionCode(host.nextStarted(host.game)));
    }

    @Test
    public void aFailedLogoDownloadStillShowsTheLoginPage() {
        GameHost host = GameHost.start();
        File images = new File(host.game.getFilesDir(), "sjsdk");
        // Waits for the downloads started by init to finish before deleting the images, so none is
        // written again afterward.
        host.waitUntil("images", () -> WebApi.pendingDownloads.get() == 0);
        for (File f : images.listFiles()) {
            f.delete();
        }
        // With the stub's port down the logo download fails and leaves no file, yet the first
        // screen is still 1.
        StubServer.down.add(StubServer.port());
        WebApi.getInstance().downloadPicture(WebApi.getInstance().floatXImageUrl(), "logo_landscape.png");
        host.sdk.waitForLogoAndShow();
        assertEquals(1, functionCode(host.nextStarted(host.game)));
    }

    @Test
    public void loginTypeFiveShowsTheOneKeyPageOncePerInitThenPhoneLoginAndACloudGameAccountLogin() {
        GameHost host = GameHost.create();
        StubServer.config.put("login_type", "5");
        StubServer.config.put("local_mobile_login", true);
        host.init();
        host.sdk.waitForLogoAndShow();
        // The one-key page is a dialog, so no activity is started.
        host.waitUntil("one-key page", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(host.game).getNextStartedActivity());
        host.sdk.showLoginPage();
        assertEquals(4, functionCode(host.nextStarted(host.game)));

        PackageInfo cloudHost = new PackageInfo();
        cloudHost.packageName = "com.baidu.cloud.service";
        // Installing that package makes showLoginPage give 1 instead of 4.
        shadowOf(host.game.getPackageManager()).installPackage(cloudHost);
        host.sdk.showLoginPage();
        assertEquals(1, functionCode(host.nextStarted(host.game)));
    }

    private static int functionCode(Intent intent) {
        return intent.getIntExtra("FUNCTION_CODE", 0);
    }
}
