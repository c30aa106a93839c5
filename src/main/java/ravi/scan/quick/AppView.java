/*
 * A TextView whose SetText only forwards to setText, so the home screen sets its text through this
 * one name.
 */
package ravi.scan.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The home screen's text: the decoded symbol or the name of an error.
 */
public class AppView extends TextView {

	public AppView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetText(String text) {
		setText(text);
	}
}
