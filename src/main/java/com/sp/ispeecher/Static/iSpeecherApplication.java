package com.sp.ispeecher.Static;

import android.app.Application;

import com.sp.ispeecher.DataStore;
import com.sp.ispeecher.Tools.FileBrowse;

/**
 * onCreate applies the stored storage root before any screen or service reads the paths.
 */
public class iSpeecherApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		FileBrowse.RootPath(new DataStore(this).GetStorage());
	}
}
