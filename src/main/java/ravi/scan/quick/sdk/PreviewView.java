/*
 * Registers itself for its own surface callbacks and passes only two of them on: a size change,
 * with holder and dimensions, and destruction.
 */
package ravi.scan.quick.sdk;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview. Tells the observer when its surface changes or goes.
 */
class PreviewView extends SurfaceView implements SurfaceHolder.Callback
{
	Observer observer = null;

	public PreviewView ( Activity activity, Observer observer )
	{
		super ( activity );
		this.observer = observer;
		getHolder().addCallback ( this );
		// Camera previews need push buffers below API level 11.
		getHolder().setType ( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
	}

	/**
	 * Creation is not passed on; the observer first hears of the surface at the surfaceChanged
	 * that follows, which carries its size.
	 */
	@Override
	public void surfaceCreated ( SurfaceHolder holder )
	{
	}

	@Override
	public void surfaceChanged ( SurfaceHolder holder, int format, int width, int height )
	{
		observer.OnSurfaceChanged ( holder, width, height );
	}

	@Override
	public void surfaceDestroyed ( SurfaceHolder holder )
	{
		observer.OnSurfaceDestroyed ();
	}

	interface Observer
	{
		void OnSurfaceChanged ( SurfaceHolder holder, int width, int height );

		void OnSurfaceDestroyed ();
	}
}
