package com.sp.ispeecher.Static;

import android.app.Application;

/**
 * onCreate does nothing beyond existing; Application subclasses normally call super.onCreate().
 */
public class iSpeecherApplication extends Application {
	
	@Override
	public void onCreate() {
	}
}
