/*
 * Keeps the preview rect it is handed and redraws whenever it changes, drawing nothing until one
 * is set. A touch is taken whole, and only its first contact asks for autofocus.
 */
package ravi.scan.quick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawn over the camera preview: an aiming line across the middle of the preview rect. A tap
 * asks the camera to focus.
 */
public class AimView extends View {

	Rect previewrect = null;
	Paint paint = new Paint();

	public AimView(Context context) {
		super(context);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(4);
	}

	public void SetPreviewRect(Rect rect) {
		previewrect = rect;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (previewrect != null)
			canvas.drawLine(previewrect.left, previewrect.centerY(), previewrect.right, previewrect.centerY(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			HomeActivity.GetApp().AutoFocus();
		// Returning true for every action keeps this view the target of the rest of the gesture,
		// so one tap focuses once, on its down event.
		return true;
	}
}
