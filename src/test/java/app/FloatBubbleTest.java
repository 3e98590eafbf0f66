/*
 * Drives the floating bubble dialog through GameSdkManager. Each test starts a GameHost, seeds
 * StubServer with accounts or aggregate values, and shows the bubble with a token. It then reads
 * the bubble's window placement, the icon's pixel and alpha, or the activity a tap starts.
 * showBubble must run before the touch and read helpers, since it sets the bubble and button
 * fields they use. Before showing the bubble it waits until both float icon files exist under
 * sjsdk.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.login.FloatBubbleDialog;
import app.login.db.WebApi;
import app.util.AppConfig;
import stubserver.StubServer;

/** Job 15: the float bubble, from showFloatView to the user center, and dismissFloatView. */
@RunWith(RobolectricTestRunner.class)
public class FloatBubbleTest {

    private GameHost host;
    private FloatBubbleDialog bubble;
    private ImageView button;

    private void showBubble(String token) {
        File images = new File(host.game.getFilesDir(), "sjsdk");
        host.waitUntil("icons", () -> new File(images, "float_normal.png").exists() && new File(images, "float_unbind.png").exists());
        host.sdk.showFloatView(token);
        // The latest dialog can still be an earlier one, so both its type and its showing state
        // are checked before the cast below.
        host.waitUntil("bubble", () -> ShadowDialog.getLatestDialog() instanceof FloatBubbleDialog
                && ShadowDialog.getLatestDialog().isShowing());
        bubble = (FloatBubbleDialog) ShadowDialog.getLatestDialog();
        // The button's id is resolved by its resource name in the game's package, not through a
        // compiled R field.
        button = bubble.findViewById(host.game.getResources().getIdentifier("huanyu_floatButton", "id", host.game.getPackageName()));
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0, so events differ only in action and
        // position.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap() {
        // Up lands two pixels from down; the tests count this small move as a tap.
        touch(MotionEvent.ACTION_DOWN, 10, 100);
        touch(MotionEvent.ACTION_UP, 12, 102);
    }

    private int iconColour() {
        // Reads one pixel near the corner and masks off the alpha byte, so only RGB is compared;
        // for example 0xffee7722 becomes 0xee7722.
        return ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(1, 1) & 0xffffff;
    }

    private WindowManager.LayoutParams place() {
        // The dialog window's attributes hold the bubble's x and y in screen pixels, which is what
        // the placement asserts read.
        return bubble.getWindow().getAttributes();
    }

    @Test
    public void bubbleSitsWhereTheServerSaysAndTheSecondTapOpensTheUserCenterWithTheLatestToken() {
        host = GameHost.start();
        StubServer.aggregate.put("default_uc_position", "2");
        StubServer.aggregate.put("default_uc_y", "0.25");
        StubServer.addAccount("alice", "secret1", null, null);
        showBubble(StubServer.tokenFor("alice"));
        // Robolectric's screen is 320 x 470 px: right edge, a quarter down.
        assertEquals(320, place().x);
        // 0.25 of 470 is 117.5; the expected 117 drops the fraction.
        assertEquals(117, place().y);
        // alice was added without a phone, so the test waits for the icon colour it expects for
        // her. That colour can arrive after a server reply, so it is polled rather than asserted.
        host.waitUntil("red dot: no phone bound", () -> iconColour() == 0xee7722);

        // updateRoleInfo passes a new token, and the user center must later receive it in place of
        // the token the bubble was shown with.
        host.sdk.updateRoleInfo("token-2", "r1", "hero", "s1", "server 1", "10", "100001", "1700000000");
        assertEquals("hero", AppConfig.getInstance().roleName);
        tap();
        // The first tap starts nothing; only the second opens the user center, page FUNCTION_CODE
        // 6.
        assertNull(shadowOf(host.game).peekNextStartedActivity());
        tap();
        Intent intent = host.nextStarted(host.game);
        assertEquals(6, intent.getIntExtra("FUNCTION_CODE", 0));
        assertEquals("token-2", intent.getStringExtra("HYGame_AccessToken"));

        host.sdk.dismissFloatView();
        // dismissFloatView is waited on because the dialog may close after the call returns.
        host.waitUntil("dismissed", () -> !bubble.isShowing());
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndAnUntouchedBubbleFadesUntilTouched() {
        host = GameHost.start();
        StubServer.addAccount("bob", "secret1", "13800000000", null);
        showBubble(StubServer.tokenFor("bob"));
        // Without default_uc_position and default_uc_y from the server, the bubble starts at x 0
        // and y 235, which is half of 470.
        assertEquals(0, place().x);
        assertEquals(235, place().y);

        touch(MotionEvent.ACTION_DOWN, 10, 100);
        touch(MotionEvent.ACTION_MOVE, 250, 300);
        // While dragging, x follows the finger with the bubble centred on it: for a parent width
        // w, the expected x is 250 minus w/2.
        assertEquals(250 - ((View) button.getParent()).getWidth() / 2, place().x);
        touch(MotionEvent.ACTION_UP, 250, 300);
        // Releasing at x 250, past the middle (160) of the 320-wide screen, snaps to the right
        // edge 320. The next release at 100 snaps back to 0.
        assertEquals(320, place().x);
        touch(MotionEvent.ACTION_DOWN, 250, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        assertEquals(0, place().x);
        // Neither drag counted as a tap, so no activity was started.
        assertNull(shadowOf(host.game).peekNextStartedActivity());

        // Left untouched, the icon's alpha falls to 67 or lower; the next touch down sets it back
        // to 200 at once.
        host.waitUntil("faded", () -> button.getImageAlpha() <= 67);
        touch(MotionEvent.ACTION_DOWN, 10, 100);
        assertEquals(200, button.getImageAlpha());
        // bob was added with a phone, so the expected colour differs from the one alice's bubble
        // waits for.
        assertEquals("no red dot: phone bound", 0x3366cc, iconColour());
    }

    @Test
    public void aSuccessReplyWithoutDataLeavesTheIconAsItIs() {
        host = GameHost.start();
        // The personal/config reply reports success but has no data field.
        StubServer.replies.put("personal/config", Map.of("success", true));
        showBubble("t");
        // Waiting for an empty task on WebApi.executor gives the work queued there before it time
        // to run before the colour is read.
        Future<?> sent = WebApi.executor.submit(() -> { });
        host.waitUntil("reply", sent::isDone);
        assertEquals(0x3366cc, iconColour());
    }

    @Test
    public void noAnswerFromTheAggregateServerShowsNoBubble() {
        host = GameHost.start();
        // With port 443 down the aggregate request fails; the test waits for the network-failure
        // toast and checks that no bubble dialog was shown.
        StubServer.down.add(443);
        host.sdk.showFloatView("t");
        host.waitUntil("toast", () -> "网络连接失败，请稍后重试".equals(GameHost.toastText()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof FloatBubbleDialog);
    }
}
