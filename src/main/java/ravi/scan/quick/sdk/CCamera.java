/*
 * Opens the camera once both a start request and a surface are present, in either order, and
 * releases it when either goes. Frames arrive one at a time through one-shot preview callbacks,
 * and the latest is kept in framedata for GetFrameData. The observer hears numbered events and has
 * preview mode switched on after each successful preview start. Through IsActive it decides
 * whether a frame is reported or another one is requested at once.
 */
package ravi.scan.quick.sdk;

import java.util.List;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * Drives the camera (android.hardware.Camera): shows its preview on the surface and captures
 * one frame at a time for the engine.
 */
class CCamera implements Camera.PreviewCallback
{
	Observer observer = null;
	Camera camera = null;
	SurfaceHolder holder = null;
	boolean started = false;
	/**
	 * Read only when the camera is freshly opened, so a later SetFlashMode takes effect at the
	 * next open.
	 */
	int flashmode = SDK.Flash_Off;

	byte [] framedata = null;
	int previewwidth = 0;
	int previewheight = 0;

	public CCamera ( Observer observer )
	{
		this.observer = observer;
	}

	void SetPreviewRect ( Rect rect )
	{
		observer.SetPreviewRect ( rect );
	}

	void SetFlashMode ( int flashmode )
	{
		this.flashmode = flashmode;
	}

	void Start ()
	{
		started = true;
		Open ();
	}

	void SurfaceCreated ( SurfaceHolder holder, int width, int height )
	{
		this.holder = holder;
		Open ();
	}

	/**
	 * Once both Start and SurfaceCreated have happened, opens the camera and starts its preview.
	 */
	void Open ()
	{
		if ( started == false || holder == null )
			return;
		if ( camera == null )
		{
			try
			{
				camera = Camera.open ();
			}
			catch ( Throwable e ) { }
			if ( camera == null )
			{
				//the camera can't be opened
				observer.OnCameraEvent ( 2 );
				return;
			}
			ApplyFlashMode ();
		}
		try
		{
			// Stopping first lets Open run again on a new surface for a camera that is already
			// previewing.
			camera.stopPreview ();
			camera.setPreviewDisplay ( holder );
			// The size is read after the display is set; previewwidth and previewheight stay 0
			// until Open first gets this far.
			Camera.Size size = camera.getParameters ().getPreviewSize ();
			previewwidth = size.width;
			previewheight = size.height;
			camera.startPreview ();
		}
		catch ( Throwable e )
		{
			//the preview can't be started
			observer.OnCameraEvent ( 3 );
			return;
		}
		observer.SetPreviewMode ( true );
		ObtainFrame ();
	}

	void ApplyFlashMode ()
	{
		String mode = Camera.Parameters.FLASH_MODE_OFF;
		if ( flashmode == SDK.Flash_On )
			mode = Camera.Parameters.FLASH_MODE_ON;
		else if ( flashmode == SDK.Flash_Auto )
			mode = Camera.Parameters.FLASH_MODE_AUTO;

		Camera.Parameters params = camera.getParameters ();
		List<String> supported = params.getSupportedFlashModes ();
		// A mode the camera does not list, or a camera with no list at all, leaves its parameters
		// untouched.
		if ( supported != null && supported.contains ( mode ) )
		{
			params.setFlashMode ( mode );
			camera.setParameters ( params );
		}
	}

	/**
	 * Asks the camera for the next preview frame.
	 */
	void ObtainFrame ()
	{
		if ( camera != null )
			camera.setOneShotPreviewCallback ( this );
	}

	@Override
	public void onPreviewFrame ( byte [] data, Camera camera )
	{
		// Each callback overwrites the previous frame, and the one-shot callback stays off until
		// ObtainFrame is called again.
		framedata = data;
		if ( observer.IsActive () )
			//a frame has been captured
			observer.OnCameraEvent ( 4 );
		else
			ObtainFrame ();
	}

	byte [] GetFrameData ()
	{
		return framedata;
	}

	int GetPreviewWidth ()
	{
		return previewwidth;
	}

	int GetPreviewHeight ()
	{
		return previewheight;
	}

	void PerformAutoFocus ()
	{
		try
		{
			if ( camera != null )
				camera.autoFocus ( null );
		}
		catch ( Throwable e ) { }
	}

	void Stop ()
	{
		started = false;
		Release ();
	}

	void SurfaceDestroyed ()
	{
		holder = null;
		Release ();
	}

	void Release ()
	{
		if ( camera != null )
		{
			camera.stopPreview ();
			camera.release ();
			camera = null;
		}
	}

	interface Observer
	{
		void OnCameraEvent ( int event );

		void SetPreviewMode ( boolean previewmode );

		void SetPreviewRect ( Rect rect );

		boolean IsActive ();
	}
}
