/*
 * Wraps an AlertDialog that has a confirm button and a cancel button, and reports the user's
 * choice as a boolean through ResultCB. Callers set the message, either as literal text or as a
 * string resource id, and may set a callback before calling Show. Both values are read only when
 * Show builds the dialog, so changes made after Show do not affect a dialog that is already open.
 */
package com.sp.ispeecher.Static;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sp.ispeecher.R;

public class ResultDialog {
	
	private String mMessage;
	private Context mContext;
	private ResultCB mResult;
	
	public interface ResultCB {
		public void OnResult(boolean bResult);
	}
	
	public ResultDialog(Context context) {
		mContext = context;
	}
	
	public void SetMessage(String sMsg) {
		mMessage = sMsg;
	}
	
	public void SetResultCB(ResultCB cb) {
		mResult = cb;
	}
	
	public void SetMessage(int nID) {
		mMessage = mContext.getString(nID);
	}
	
	public void Show() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mMessage);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no callback set, either button only dismisses the dialog; otherwise confirm
				// reports true and cancel reports false.
				if(mResult != null)
					mResult.OnResult(true);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mResult != null)
					mResult.OnResult(false);
			}
		});
		builder.create().show();
		
	}


}
