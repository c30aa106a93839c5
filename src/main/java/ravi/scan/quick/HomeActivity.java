package ravi.scan.quick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import ravi.scan.quick.sdk.SDK;

public class HomeActivity extends Activity implements SDK.Observer {

	/**
	 * Holds the most recently constructed instance, which is what GetApp returns.
	 */
	static HomeActivity This = null;
	AppView view = null;
	SDK sdk = null;
	AimView aimview = null;

	public HomeActivity() {
		This = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on and fullscreen while the camera preview runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home_screen);

		view = findViewById(R.id.AppView);

		// This activity is both the host and the observer for the SDK.
		sdk = new SDK(this,this);

		// Start Scanning
		Scan();
	}

	@Override
	public void onDestroy() {
		if (sdk != null)
			sdk.Close();
		super.onDestroy();
	}

	void Scan() {
		// Clear the result text view
		view.SetText("");

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Obtain default preview rectangle
		int width = display.getWidth();
		int height = display.getHeight();
		// The preview covers the whole display. For example, an 800x480 display gives Rect(0, 0,
		// 800, 480).
		Rect previewrect = new Rect(0, 0, width, height);

		// Start scanning from the SDK. It returns ViewGroup with camera preview.
		ViewGroup sdkviewgroup = sdk
				.StartScanning(previewrect,
						6143,
						SDK.Flash_Auto, 45);

		// If the SDK returns no view group, the home layout stays and aimview stays null. That is
		// why Stop checks it.
		if (sdkviewgroup != null) {

			// Create the aim view over the preview
			aimview = new AimView(this);
			aimview.SetPreviewRect(previewrect);

			// add it to sdk group
			sdkviewgroup.addView(aimview);
			aimview.setVisibility(View.VISIBLE);

			// Replaces the home layout with the SDK's preview. Stop restores the home layout.
			setContentView(sdkviewgroup);
		}
	}

	void Stop() {
		// Stops the camera and restore the result of the HomeActivity veiw
		sdk.Stop();
		if(aimview!=null)
			aimview.setVisibility(View.GONE);
		setContentView(R.layout.home_screen);
		view = findViewById(R.id.AppView);
		view.SetText("");
	}

	@Override
	public void OnDecode(final int type,final int mode,final byte[] data) {
		// called on non UI thread so let's jump to UI thread to alter UI
		Runnable r = new Runnable() {
			public void run() {
				// Scanning is stopped before any output, so one decode ends the session.
				Stop();
				// Generate text for displaying decoded symbol
				String sType = null;
				switch (type) {
				case Type_QR:
					sType = "QR";
					break;
				case Type_DataMatrix:
					sType = "DataMatrix";
					break;
				case Type_EAN8:
					sType = "EAN8";
					break;
				case Type_EAN13:
					sType = "EAN13";
					break;
				case Type_EAN128:
					sType = "EAN128";
					break;
				case Type_EAN39:
					sType = "EAN39";
					break;
				case Type_PDF417:
					sType = "PDF";
					break;
				case Type_NW7:
					sType = "NW7";
					break;
				case Type_I2OF5:
					sType = "I2OF5";
					break;
				case Type_GS1:
					sType = "GS1";
					break;
				case Type_MICRO_QR:
					sType = "MICRO_QR";
					break;
				// Unknown types get an empty label rather than null, so the output still reads
				// "()".
				default:
					sType = "";
					break;
				}

				String sFNC1Mode=null;
				switch(mode){
					case Mode_FUNC1:
						sFNC1Mode="Func1";
						break;
					case Mode_FUNC2:
						sFNC1Mode="Func2";
						break;
					default:
						break;
				}


				String sResult = new String(data);
				String sData = Raw2String(data);

				String sSymbol = null;
				// Modes other than 1 and 2 leave sFNC1Mode null and use the shorter format. For
				// example, bytes {65, 66} with type 4 and mode 0 give "AB (QR) [65 66]".
				if (sFNC1Mode == null)
					sSymbol = sResult + " (" + sType + ")" + " [" + sData + "]";
				else
					sSymbol = sResult + " (" + sType + ":" + sFNC1Mode + ")" + " [" + sData + "]";
				view.SetText(sSymbol);
			}
		};
		runOnUiThread(r);
	}

	@Override
	public void OnError(final int error) {
		// called on non UI thread so jump to UI thread
		// first disable scanning to release all the resources used by SDK right
		// now
		Runnable r = new Runnable() {
			public void run() {
				Stop();
				// Generate text for displaying the error
				String sError = "";
				switch (error) {
				case Error_CameraCanNotBeOpened:
					sError = "Error_CameraCanNotBeOpened";
					break;
				case Error_ScaningTimeouted:
					sError = "Error_ScaningTimeouted";
					break;
				case Error_GeneralError:
					sError = "Error_GeneralError";
					break;
				case Error_APIError:
					sError = "Error_APIError";
					break;
				// Unlisted error codes clear the text.
				default:
					break;
				}
				view.SetText(sError);
			}
		};
		runOnUiThread(r);
	}

	/**
	 * Prints signed byte values separated by spaces. For example, {72, -1} gives "72 -1", and an
	 * empty array gives "".
	 */
	String Raw2String(byte[] raw) {
		String res = new String();
		for (int i = 0; i < raw.length; i++) {
			if (i>0)
				res+=" ";
			res += raw[i];
		}
		return res;
	}
	
	public static HomeActivity GetApp(){
		return This;
	}
	
	public void AutoFocus(){
		// Does nothing before the SDK is created.
		if(sdk!=null)
			sdk.AutoFocus();
	}
}
