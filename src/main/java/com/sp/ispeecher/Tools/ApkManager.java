/*
 * Starts the system install screen for an APK at a local file path, or the uninstall screen for a
 * fixed package name, by sending ACTION_VIEW or ACTION_DELETE intents through the held context.
 */
package com.sp.ispeecher.Tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ApkManager {

	public Context mContext;

	public ApkManager(Context context) {
		mContext = context;
	}
	
	// install system apk
	public void Install(String sUrl) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + sUrl),"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	
	public void UnInstall() {

		// uninstall system apk
		Uri packageURI = Uri.parse("package:com.android.myapp");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		mContext.startActivity(uninstallIntent);
	}
	
}
