/*
 * Exercises SDK against a bare Robolectric Activity. Observer callbacks land in queues that the
 * tests poll for up to 5 s, so callbacks that arrive later or from another thread are still
 * caught. Several tests swap m_pEngine for a CEngine subclass to control what the engine does.
 */
package ravi.scan.quick.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.welvavik.products.inigma_sdk_pro.sdk_pro.engine.CEngine;

@RunWith(RobolectricTestRunner.class)
public class SDKTest {

	final LinkedBlockingQueue<int[]> decoded = new LinkedBlockingQueue<>();
	final LinkedBlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final SDK sdk = new SDK(activity, new SDK.Observer() {
		public void OnDecode(int type, int mode, byte[] content) {
			// Only the first content byte is kept, which is enough to tell the results apart.
			decoded.add(new int[] { type, mode, content[0] });
		}

		public void OnError(int code) {
			errors.add(code);
		}
	});

	@Test
	public void DecodingFlagsBecomeEngineFlags() {
		final int[] started = new int[1];
		// Start records its flags and refuses, so each sdk.Start below stops short of scanning.
		sdk.m_pEngine = new CEngine(activity, sdk) {
			public boolean Start(int flags) {
				started[0] = flags;
				return false;
			}
		};
		// Each SDK flag must reach the engine as the bit beside it, and 2048 must give 0.
		int[][] pairs = { { SDK.Decode_EAN8, 0x4 }, { SDK.Decode_EAN13, 0x8 }, { SDK.Decode_EAN128, 0x10 },
				{ SDK.Decode_QR, 0x1 }, { SDK.Decode_DataMatrix, 0x2 }, { SDK.Decode_EAN39, 0x20 },
				{ SDK.Decode_PDF, 0x40 }, { SDK.Decode_NW7, 0x80 }, { SDK.Decode_I2OF5, 0x100 },
				{ SDK.Decode_GS1, 0x200 }, { SDK.Decode_MICRO_QR, 0x400 }, { 2048, 0 },
				{ SDK.Decode_BlackOnWhite, 0x8000 } };
		for (int[] pair : pairs) {
			sdk.Start(new Rect(0, 0, 480, 800), pair[0], SDK.Flash_Off, 45);
			assertEquals(pair[1], started[0]);
		}
		assertFalse(sdk.IsScanning());
	}

	@Test
	public void EngineRefusalIsReported() throws InterruptedException {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.CAMERA);
		Rect rect = new Rect(0, 0, 480, 800);
		// A first scan and a Stop run before the engine is swapped for one that refuses to start.
		sdk.StartScanning(rect, 6143, SDK.Flash_Auto, 45);
		sdk.Stop();
		sdk.m_pEngine = new CEngine(activity, sdk) {
			public boolean Start(int flags) {
				return false;
			}
		};
		assertNull(sdk.StartScanning(rect, 6143, SDK.Flash_Auto, 45));
		// The refusal makes StartScanning return null and reports the general error.
		assertEquals(Integer.valueOf(SDK.Observer.Error_GeneralError), errors.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void EngineTypesAndModesBecomeSDKTypes() throws InterruptedException {
		// Indexed by engine type: engine type 1 becomes SDK type 4, and 3 becomes 1. Engine mode 3
		// becomes 0, while modes 1 and 2 pass through.
		int[] types = { 0, 4, 5, 1, 2, 3, 6, 7, 8, 9, 10, 11, 0 };
		for (int type = 1; type < types.length; type++) {
			sdk.OnDecodingResults(type, type % 4, new byte[] { (byte) type });
			int[] result = decoded.poll(5, TimeUnit.SECONDS);
			assertArrayEquals(new int[] { types[type], type % 4 == 3 ? 0 : type % 4, type }, result);
		}
	}

	@Test
	public void EngineRefusesNullAndShortFrames() {
		final boolean[] notified = new boolean[1];
		CEngine engine = new CEngine(activity, new CEngine.Observer() {
			public void OnDecodingResults(int nType, int nMode, byte[] data) {
				notified[0] = true;
			}
		});
		assertFalse(engine.DecodeSymbol(null, 4, 4));
		// 15 bytes is fewer than the 16 luma bytes of a 4 by 4 frame; both refusals must come
		// without a callback or stored results.
		assertFalse(engine.DecodeSymbol(new byte[15], 4, 4));
		assertFalse(notified[0]);
		assertNull(engine.GetResults());
	}
}
