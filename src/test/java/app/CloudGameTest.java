/*
 * Makes a cloud game by installing a package under the cloud host's name and setting login_type 5
 * on the stub server before init, then checks that pay is refused and which screen comes first.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 22: in a cloud game (the cloud host app installed) pay is refused and the start page is the account login. */
@RunWith(RobolectricTestRunner.class)
public class CloudGameTest {

    private static GameHost cloudGame() {
        GameHost host = GameHost.create();
        // Set before init so the server answers with this login type.
        StubServer.config.put("login_type", "5");
        PackageInfo cloudHost = new PackageInfo();
        cloudHost.packageName = "com.baidu.cloud.service";
        // Robolectric's package manager now reports the cloud host as installed.
        shadowOf(host.game.getPackageManager()).installPackage(cloudHost);
        return host.init();
    }

    @Test
    public void payIsRefusedWithAToastAndNoPage() {
        GameHost host = cloudGame();
        StubServer.addAccount("alice", "secret1", null, null);
        host.sdk.pay("cp-1", "60 gems", "gems60", "6", "100001", StubServer.tokenFor("alice"), "ext", "s1", "r1", "10", "hero");
        host.waitUntil("toast", () -> "云游戏环境下不支持支付，请下载正式包".equals(GameHost.toastText()));
        // The refusal is only a toast; no activity is started for pay.
        assertNull(shadowOf(host.game).getNextStartedActivity());
    }

    @Test
    public void theFirstScreenIsTheAccountLoginWhereTheServerAsksForThePhoneLogin() {
        GameHost host = cloudGame();
        host.sdk.waitForLogoAndShow();
        // Function code 1, the account login, is the first screen started even with login_type 5.
        assertEquals(1, host.nextStarted(host.game).getIntExtra("FUNCTION_CODE", 0));
    }
}
