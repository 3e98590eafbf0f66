/*
 * Tests the role reports sent by the create, enter and upgrade calls. Each report posts to its own
 * stub path with the role fields given, plus app id, channel, promote id, package name and an
 * uppercase 32-hex sign. roleReports drops the install report, so only the three role reports are
 * counted, in arrival order. Times are compared as yyyy-MM-dd HH:mm:ss strings. Create and upgrade
 * carry the given seconds, and enter carries the current time.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 18: the role reports reach their own paths with the role the game gives. */
@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {

    private static List<Map.Entry<String, Map<String, String>>> roleReports() {
        // Filters out data/install, so the count and the order cover only the three role calls.
        return StubServer.reports().stream().filter(r -> !r.getKey().equals("data/install")).collect(Collectors.toList());
    }

    private static String time(long millis) {
        // Formats in the default time zone, so an expected string matches only when the SDK
        // formats in that same zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    @Test
    public void createEnterAndUpgradeEachReachTheirPathWithTheRole() {
        GameHost host = GameHost.start();
        host.sdk.reportCreateRole("100001", "r1", "hero", "1", "s1", "server 1", "1700000000");
        host.sdk.reportEnterGame("100001", "r1", "hero", "1", "s1", "server 1", "1700000000");
        host.sdk.reportRoleUpgrade("100001", "r1", "hero", "2", "s1", "server 1", "1700000000");
        host.waitUntil("reports", () -> roleReports().size() == 3);

        List<Map.Entry<String, Map<String, String>>> reports = roleReports();
        assertEquals(List.of("data/create_role", "data/login", "data/level"),
                reports.stream().map(Map.Entry::getKey).collect(Collectors.toList()));
        Map<String, String> created = reports.get(0).getValue();
        assertEquals("100001", created.get("user_id"));
        assertEquals("r1", created.get("role_id"));
        assertEquals("hero", created.get("role_name"));
        assertEquals("1", created.get("role_level"));
        assertEquals("s1", created.get("server_id"));
        // gateway carries the same value as server_id.
        assertEquals("s1", created.get("gateway"));
        assertEquals("server 1", created.get("server_name"));
        assertEquals("2", reports.get(2).getValue().get("role_level"));
        // The manifest's app id, the unstamped APK's channel "0", and a sign that the server checked.
        assertEquals("10001", created.get("app_id"));
        assertEquals("0", created.get("channel"));
        assertEquals("0", created.get("promote_id"));
        assertEquals(host.game.getPackageName(), created.get("gamename"));
        assertTrue(created.get("sign").matches("[0-9A-F]{32}"));
    }

    @Test
    public void roleTimesAreTheGivenSecondsAndTheEnterTimeIsNow() throws Exception {
        GameHost host = GameHost.start();
        host.sdk.reportCreateRole("100001", "r1", "hero", "1", "s1", "server 1", "1700000000");
        // Truncated down to the whole second, because login_time has no milliseconds. At 12.345 s,
        // before becomes 12.000 s, so a login stamped 12 s still passes.
        long before = System.currentTimeMillis() / 1000 * 1000;
        host.sdk.reportEnterGame("100001", "r1", "hero", "1", "s1", "server 1", "1600000000");
        host.sdk.reportRoleUpgrade("100001", "r1", "hero", "2", "s1", "server 1", "1600000000");
        host.waitUntil("reports", () -> roleReports().size() == 3);
        long after = System.currentTimeMillis();

        List<Map.Entry<String, Map<String, String>>> reports = roleReports();
        // create_time is the given seconds times 1000, formatted, for both create and upgrade. The
        // enter report's login_time is the current time instead of its given value.
        assertEquals(time(1700000000000L), reports.get(0).getValue().get("create_time"));
        assertEquals(time(1600000000000L), reports.get(2).getValue().get("create_time"));
        long login = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(reports.get(1).getValue().get("login_time")).getTime();
        assertTrue(login >= before && login <= after);
    }
}
