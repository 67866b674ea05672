/*
 * Shows the audio_record layout in a plain alert dialog with no title or buttons; Show does
 * nothing when the context is null.
 */
package com.sp.ispeecher;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class AudioRecordDialog {

	private Context mContext = null;
	
	public AudioRecordDialog(Context context)
	{
		mContext = context;
	}

	public void Show()
	{
		if (mContext != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		    
		    // With a null parent, the layout's root layout parameters are not applied.
		    View layout = factory.inflate(R.layout.audio_record, null);
		    builder.setView(layout);
		    AlertDialog dialog = builder.create();		    
		    dialog.show();
		}
	}
}
