/*
 * Tests ScreenShotTool from the capture consent request to a saved file. setup asks for screen
 * capture consent with request code 5050, and a granted result starts ScreenShotService; the
 * service builds an ImageReader and a VirtualDisplay on the tool, sized from the 360x640 dp mdpi
 * screen and a short-side factor. The tool comes from getInstance() and keeps its fields between
 * tests, so @After stops it and resets its image format. The request and grant helpers give each
 * test the consent request or the running service, and the Rgb888 shadow supplies frames with
 * readable pixels.
 */
package com.syvibex.screenshot.mediaprojection;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.view.Surface;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 24: screen capture, from the permission request to the saved file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScreenCaptureTest {

    private final ScreenShotTool tool = ScreenShotTool.getInstance();
    /**
     * setup() moves the activity through create, start and resume, so it can start activities for
     * a result and start services.
     */
    private final ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();

    @After
    public void stop() {
        tool.stop();
        // Restores the format that the RGB_888 test sets to 3.
        tool.defaultImageFormat = 1;
    }

    /** Runs setup and returns the capture permission request it makes. */
    private IntentForResult request(float shortSideFactor) {
        tool.setup(game.get(), shortSideFactor);
        // Idling the main looper lets any work setup posted run before the started activity is
        // read.
        shadowOf(getMainLooper()).idle();
        IntentForResult ask = shadowOf(game.get()).getNextStartedActivityForResult();
        MediaProjectionManager projections = game.get().getSystemService(MediaProjectionManager.class);
        // Only the components are compared, because the intent objects differ.
        assertEquals(projections.createScreenCaptureIntent().getComponent(), ask.intent.getComponent());
        assertEquals(5050, ask.requestCode);
        return ask;
    }

    /** Grants the request as the system does, with a projection token in the result; runs the service started. */
    private ScreenShotService grant(float shortSideFactor) {
        IntentForResult ask = request(shortSideFactor);
        // The proxy answers every IMediaProjection call with true, 0 or null according to the
        // return type, so framework calls on it succeed with neutral values.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? true
                        : method.getReturnType() == int.class ? 0 : null);
        Binder token = new Binder();
        // Attaching the proxy under the stub's descriptor makes queryLocalInterface return it, so
        // the framework uses it in-process without a remote service.
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle consent = new Bundle();
        consent.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        shadowOf(game.get()).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtras(consent));
        Intent start = shadowOf(game.get()).getNextStartedService();
        assertEquals(ScreenShotService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) delivers the tool's start intent, with the consent data, as flags 0
        // and start id 1.
        return Robolectric.buildService(ScreenShotService.class, start).create().startCommand(0, 1).get();
    }

    @Test
    public void aGrantStartsTheServiceWhoseProjectionFeedsAScaledImageReader() {
        ScreenShotService service = grant(0.5f);

        // The service runs in the foreground, with its notification on the "uwa" channel.
        assertEquals("uwa", shadowOf(service).getLastForegroundNotification().getChannelId());
        // Factor 0.5 on the 360x640 dp screen at mdpi, where 1 dp is 1 px, gives 180x320.
        assertEquals(180, tool.imageReader.getWidth());
        assertEquals(320, tool.imageReader.getHeight());
        assertSame(tool.imageReader.getSurface(), tool.virtualDisplay.getSurface());
        Surface frames = tool.imageReader.getSurface();
        // Posting an empty canvas queues one frame; idling delivers the reader's image-available
        // callback, which sets isImageAvailable.
        frames.unlockCanvasAndPost(frames.lockCanvas(null));
        shadowOf(getMainLooper()).idle();
        assertTrue(tool.isImageAvailable);

        // Destroying the activity tears the capture down: the display and reader are released, and
        // the service is stopped.
        game.pause().stop().destroy();
        assertNull(tool.virtualDisplay);
        assertNull(tool.imageReader);
        assertEquals(ScreenShotService.class.getName(),
                shadowOf(game.get()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theShortSideFactorScalesSetsOrKeepsTheImageSize() {
        // A factor of 720 is taken as the short side in pixels, and the 360:640 ratio makes the
        // long side 1280.
        grant(720);
        assertEquals(720, tool.imageReader.getWidth());
        assertEquals(1280, tool.imageReader.getHeight());
        // 50 gives a 90x160 reader, and the tool then stores 90 as its factor; 0 returns to the
        // full 360x640 screen.
        tool.changeSizeFactor(50);
        assertEquals(90, tool.imageReader.getWidth());
        assertEquals(160, tool.imageReader.getHeight());
        assertEquals(90, tool.shortSideFactor, 0f);
        tool.changeSizeFactor(0);
        assertEquals(360, tool.imageReader.getWidth());
        assertEquals(640, tool.imageReader.getHeight());
        // After stop there is no reader, and changeSizeFactor does not create one.
        tool.stop();
        tool.changeSizeFactor(0.5f);
        assertNull(tool.imageReader);
    }

    /** A frame of three bytes a pixel, as RGB_888 readers give, every pixel 10 20 40. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Rgb888 extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * Rows are packed with no padding, so the row stride is the width times the pixel stride
         * of 3.
         */
        @Implementation
        protected Image.Plane[] getPlanes() {
            byte[] rgb = new byte[getWidth() * getHeight() * 3];
            for (int i = 0; i < rgb.length; i++) {
                // % binds tighter than <<, so the shift is 0, 1 or 2 according to the byte's place
                // in its pixel.
                rgb[i] = (byte) (0x10 << i % 3);
            }
            return new Image.Plane[] {new Image.Plane() {
                public int getRowStride() {
                    return getWidth() * 3;
                }

                public int getPixelStride() {
                    return 3;
                }

                public ByteBuffer getBuffer() {
                    // Each call wraps the array afresh at position 0, so every reader of the plane
                    // sees all the bytes.
                    return ByteBuffer.wrap(rgb);
                }
            }};
        }
    }

    @Test
    @Config(shadows = Rgb888.class)
    public void anRgb888FrameFillsTheWholeBitmap() {
        // 3 makes the tool create its reader in the three-byte format the Rgb888 shadow imitates.
        tool.defaultImageFormat = 3;
        grant(0.5f);
        Surface frames = tool.imageReader.getSurface();
        frames.unlockCanvasAndPost(frames.lockCanvas(null));
        shadowOf(getMainLooper()).idle();
        Bitmap bmp = tool.captureBitmap();
        // A nonzero first pixel that equals the last one, at (179, 319) in the 180x320 bitmap,
        // shows every row was converted, not just the start.
        assertNotEquals(0, bmp.getPixel(0, 0));
        assertEquals(bmp.getPixel(0, 0), bmp.getPixel(179, 319));
    }

    @Test
    public void aDenialStartsNothingAndTheServiceNeedsTheGrant() {
        IntentForResult ask = request(0);
        // A cancelled result must start no service.
        shadowOf(game.get()).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(game.get()).getNextStartedService());
        // A service started without the consent extras returns START_NOT_STICKY and never goes
        // into the foreground.
        ScreenShotService bare = Robolectric.buildService(ScreenShotService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, bare.onStartCommand(new Intent(), 0, 1));
        assertNull(shadowOf(bare).getLastForegroundNotification());
    }

    @Test
    public void aSecondSetupAfterADenialStartsTheServiceWhenThePlayerGrants() {
        IntentForResult refused = request(0.5f);
        // The denial must not block the next setup, whose grant still reaches the service.
        shadowOf(game.get()).receiveResult(refused.intent, Activity.RESULT_CANCELED, null);
        grant(0.5f);
        assertEquals(180, tool.imageReader.getWidth());
    }

    @Test
    public void captureSavesTheFrameAsAJpegNamedByTimeInTheExternalFilesDir() throws Exception {
        Bitmap frame = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        // With captureBitmap returning a fixed 36x64 bitmap, capture is left only to compress and
        // write it.
        ScreenShotTool own = new ScreenShotTool() {
            @Override
            public Bitmap captureBitmap() {
                return frame;  // Robolectric's ImageReader images have no pixel planes to copy
            }
        };
        // No grant is needed, because the overridden captureBitmap supplies the frame.
        own.setup(game.get(), 0);
        own.capture();
        own.stop();

        File[] saved = game.get().getExternalFilesDir(null).listFiles();
        assertEquals(1, saved.length);
        // The name is all digits, the capture time, followed by .jpg.
        assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 2);
        // FF D8 is the JPEG start-of-image marker, so the file holds JPEG data.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head);
    }
}
