package com.sp.ispeecher.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the e-book reader that the app embeds, a program of its own that isn't part of
 * this project: a plain screen that says what it stands for.
 */
public class FBReader extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Books: the e-book reader is not part of this build (stand-in).");
		setContentView(text);
	}
}
