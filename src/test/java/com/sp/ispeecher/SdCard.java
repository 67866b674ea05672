package com.sp.ispeecher;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/** The phone has an SD card: mounted before the Application is created. */
public class SdCard implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		// Every app start in these tests sees the card as mounted, whatever the host has.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
