/*
 * Play is the loop that every scan test shares. It creates the surface by hand and answers each
 * camera frame request with one NV21 frame built from a picture. It also taps once when asked, and
 * idles the main looper until the screen settles or time runs out. PlayedCamera records the last
 * opened Camera so that Camera() can reach its shadow, and its asked flag tells Play that a
 * request is pending.
 */
package ravi.scan.quick;

import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: runs HomeActivity under Robolectric, its host, and does the host's part. It grants
 * the permissions that the manifest asks for, creates the preview surface, plays the camera with
 * frames made from a picture, taps the screen and prints what the screen shows:
 *   mvn -B -q test -Dtest=Launch -Dpicture=FILE [-Dgrant=false] [-Dtap=true]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launch.PlayedCamera.class)
public class Launch {

	/**
	 * The camera device: keeps what Camera.open gave, and whether a frame has been asked for.
	 */
	@Implements(Camera.class)
	public static class PlayedCamera extends ShadowCamera {
		/**
		 * Static, so the shadow of the camera the app opened can be found from outside; Play
		 * clears it when it starts.
		 */
		static Camera opened = null;
		boolean asked = false;

		@Implementation
		protected static Camera open() {
			return opened = ShadowCamera.open();
		}

		@Implementation
		protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
			super.setOneShotPreviewCallback(callback);
			// Set on every request and cleared by Play before it feeds a frame, so each request
			// gets exactly one frame.
			asked = callback != null;
		}
	}

	@Test
	public void Run() throws Exception {
		// Permissions are granted unless grant=false is passed; an empty picture property feeds
		// blank grey frames.
		if (!"false".equals(System.getProperty("grant")))
			Grant();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		String picture = System.getProperty("picture", "");
		boolean tap = "true".equals(System.getProperty("tap"));
		String text = Play(activity, picture.isEmpty() ? null : ImageIO.read(new File(picture)), tap, 60000);
		if (tap)
			System.out.println("autofocus requested: " + (Camera() != null && Camera().hasRequestedAutoFocus()));
		System.out.println("screen: " + text);
	}

	/**
	 * Grants the permissions that the manifest asks for.
	 */
	static void Grant() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/**
	 * Creates the preview surface, hands the camera a frame of the picture whenever it asks for
	 * one, and idles the main looper, until scanning is over or the time is up.
	 * @return the text of the AppView on screen, or null while scanning goes on
	 */
	static String Play(HomeActivity activity, BufferedImage picture, boolean tap, long millis) throws InterruptedException {
		// Cleared first so that Camera() reports only a camera opened during this call.
		PlayedCamera.opened = null;
		View group = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Without the group, as with no permissions, no surface is created and the loop only
		// idles.
		if (group instanceof ViewGroup) {
			SurfaceView preview = (SurfaceView) ((ViewGroup) group).getChildAt(0);
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
			// Creation callbacks are called directly, then emitSurfaceChanged delivers the size,
			// the order a real surface follows.
			for (SurfaceHolder.Callback callback : holder.getCallbacks())
				callback.surfaceCreated(holder);
			holder.emitSurfaceChanged(PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
		}
		long end = System.currentTimeMillis() + millis;
		byte[] frame = null;
		do {
			// The tap waits until scanning has begun and is sent only once.
			if (tap && activity.sdk.IsScanning()) {
				Tap(activity);
				tap = false;
			}
			PlayedCamera camera = Camera();
			if (camera != null && camera.asked && camera.isPreviewing()) {
				// Built at the first request from the opened camera's preview size, then reused
				// for every later frame.
				if (frame == null) {
					Camera.Size size = PlayedCamera.opened.getParameters().getPreviewSize();
					frame = Frame(picture, size.width, size.height);
				}
				camera.asked = false;
				camera.invokePreviewCallback(frame);
			}
			// The pause gives other threads time, then main-looper tasks posted in the meantime
			// run.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end && (activity.sdk.IsScanning() || activity.findViewById(R.id.AppView) == null));
		AppView view = activity.findViewById(R.id.AppView);
		return view == null ? null : view.getText().toString();
	}

	static PlayedCamera Camera() {
		return PlayedCamera.opened == null ? null : (PlayedCamera) Shadow.extract(PlayedCamera.opened);
	}

	/**
	 * Taps the middle of the screen.
	 */
	static void Tap(HomeActivity activity) {
		View screen = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// Down and up share one timestamp at the decor view's centre, which forms a tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
	}

	/**
	 * An NV21 frame: the picture scaled to fit, centred on light grey; chroma 128.
	 */
	static byte[] Frame(BufferedImage picture, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xD0D0D0));
		g.fillRect(0, 0, width, height);
		if (picture != null) {
			// Example: a 300 by 150 picture in a 640 by 480 frame scales by min(2.13, 3.2), so it
			// is drawn at 640 by 320 from y = 80.
			double scale = Math.min((double) width / picture.getWidth(), (double) height / picture.getHeight());
			int w = (int) (picture.getWidth() * scale), h = (int) (picture.getHeight() * scale);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(picture, (width - w) / 2, (height - h) / 2, w, h, null);
		}
		g.dispose();
		// NV21 holds width*height luma bytes, then half as many interleaved chroma bytes; 128
		// there means no colour.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int rgb = image.getRGB(x, y);
				// Luma uses weights of 299, 587 and 114 per thousand; the grey background D0D0D0
				// gives 208, which the cast stores as -48.
				frame[y * width + x] = (byte) ((299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000);
			}
		return frame;
	}
}
