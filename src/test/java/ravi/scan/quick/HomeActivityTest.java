/*
 * Runs HomeActivity end to end under Robolectric, with Camera shadowed by Launch.PlayedCamera.
 * Each test starts the activity through Start and lets Launch.Play create the surface, feed frames
 * and idle the looper. It then checks the screen text, the scanning state or the camera shadow.
 */
package ravi.scan.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import ravi.scan.quick.sdk.SDK;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launch.PlayedCamera.class)
public class HomeActivityTest {

	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/**
	 * Set bits become black and the rest white; the image takes the matrix's own size, which the
	 * writer picks from the requested 300 by 150.
	 */
	static BufferedImage Picture(String text, BarcodeFormat format) throws Exception {
		BitMatrix matrix = new MultiFormatWriter().encode(text, format, 300, 150);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < matrix.getHeight(); y++)
			for (int x = 0; x < matrix.getWidth(); x++)
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
		return image;
	}

	static HomeActivity Start() throws Exception {
		// Permissions are granted before setup; NoPermissionsNoScan builds the activity without
		// this step.
		Launch.Grant();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void StartShowsPreviewAndAim() throws Exception {
		HomeActivity activity = Start();
		ViewGroup group = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The expected layout is a group whose first child is the preview surface and whose second
		// is the aiming view.
		assertTrue(group.getChildAt(0) instanceof SurfaceView);
		assertTrue(group.getChildAt(1) instanceof AimView);
		assertTrue(activity.sdk.IsScanning());
	}

	@Test
	public void CodeInViewIsShown() throws Exception {
		HomeActivity activity = Start();
		// The screen shows the text, the type label and the content bytes in decimal, and the
		// camera must be released once a code is read.
		assertEquals("AB1 (QR) [65 66 49]", Launch.Play(activity, Picture("AB1", BarcodeFormat.QR_CODE), false, 10000));
		assertTrue(Launch.Camera().isReleased());
	}

	@Test
	public void NoCodeAsksNextFrameThenTimesOut() throws Exception {
		HomeActivity activity = Start();
		assertNull(Launch.Play(activity, null, false, 300));
		// A blank frame gives no result, so after 300 ms the screen is still unset and the camera
		// has been asked for another frame.
		assertTrue(Launch.Camera().asked);

		activity.sdk.Stop();
		// With 1 as the last argument in place of 45, the test expects the timeout error within
		// the 5 s play.
		activity.sdk.StartScanning(new Rect(0, 0, 480, 800), 6143, SDK.Flash_Auto, 1);
		assertEquals("Error_ScaningTimeouted", Launch.Play(activity, null, false, 5000));
	}

	@Test
	public void RestartBeforeStopRunsKeepsNewCamera() throws Exception {
		HomeActivity activity = Start();
		Launch.Play(activity, null, false, 300);
		Launch.PlayedCamera old = Launch.Camera();
		// Stop finishes on another thread before StartScanning, and the main looper idles only
		// after both; the old camera must then be released and the new preview visible.
		Thread stop = new Thread(activity.sdk::Stop);
		stop.start();
		stop.join();
		ViewGroup group = activity.sdk.StartScanning(new Rect(0, 0, 480, 800), 6143, SDK.Flash_Auto, 45);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(old.isReleased());
		assertEquals(View.VISIBLE, group.getChildAt(0).getVisibility());
	}

	@Test
	public void TapFocuses() throws Exception {
		HomeActivity activity = Start();
		Launch.Play(activity, null, true, 300);
		assertTrue(Launch.Camera().hasRequestedAutoFocus());
	}

	@Test
	public void NoPermissionsNoScan() throws Exception {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Without Grant the test expects empty screen text, no scanning and no camera opened
		// during Play.
		assertEquals("", Launch.Play(activity, null, false, 1000));
		assertFalse(activity.sdk.IsScanning());
		assertNull(Launch.Camera());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void CameraCanNotBeOpened() throws Exception {
		// BusyCamera makes Camera.open throw, so the test expects the open-failure error on
		// screen.
		assertEquals("Error_CameraCanNotBeOpened", Launch.Play(Start(), null, false, 5000));
	}

	@Test
	public void DestroyReleasesCamera() throws Exception {
		Launch.Grant();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		Launch.Play(controller.get(), null, false, 300);
		controller.pause().stop().destroy();
		assertTrue(Launch.Camera().isReleased());
		assertFalse(controller.get().sdk.IsScanning());
	}

	@Test
	public void SecondStartIsAPIError() throws Exception {
		HomeActivity activity = Start();
		// A second StartScanning while the first scan runs returns null, and the error is then
		// shown on screen.
		assertNull(activity.sdk.StartScanning(new Rect(0, 0, 480, 800), 6143, SDK.Flash_Auto, 45));
		assertEquals("Error_APIError", Launch.Play(activity, null, false, 5000));
	}

	@Test
	public void TwoOfFiveLengthsReachEngine() throws Exception {
		HomeActivity activity = Start();
		activity.sdk.SetParameters(SDK.DecodeParameters.TWO_OF_5_MAX_CODELENGTH, 6);
		// The 8-digit code is longer than the maximum length of 6 just set, so no result is
		// expected and scanning goes on.
		assertNull(Launch.Play(activity, Picture("12345670", BarcodeFormat.ITF), false, 1000));
		assertTrue(activity.sdk.IsScanning());
	}

	@Test
	public void Labels() throws Exception {
		HomeActivity activity = Start();
		String[] types = { "", "EAN8", "EAN13", "EAN128", "QR", "DataMatrix", "EAN39", "PDF", "NW7", "I2OF5", "GS1", "MICRO_QR", "" };
		for (int type = 0; type < types.length; type++) {
			// The bytes 65 and -1 show as A and the replacement character, and as signed decimals;
			// types 0 and 12 get an empty label.
			activity.OnDecode(type, 0, new byte[] { 65, -1 });
			assertEquals("A\ufffd (" + types[type] + ") [65 -1]", ((AppView) activity.findViewById(R.id.AppView)).getText().toString());
		}
		String[] modes = { "", ":Func1", ":Func2", "" };
		for (int mode = 0; mode < modes.length; mode++) {
			// Only modes 1 and 2 add a suffix to the label.
			activity.OnDecode(4, mode, new byte[0]);
			assertEquals(" (QR" + modes[mode] + ") []", ((AppView) activity.findViewById(R.id.AppView)).getText().toString());
		}
	}
}
