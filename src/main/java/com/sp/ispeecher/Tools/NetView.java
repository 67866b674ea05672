/*
 * Runs the dictionary and voice-engine download screens on top of a shared NetManager,
 * StardictManager and task list, which are static and built by the first NetView only. ShowDialog
 * lists the tasks in a DownloadAdapter whose button callback starts or stops a download, or loads
 * a dictionary. Downloads report back through DownloadInfo. That callback reads mState to choose
 * between installing an unzipped APK, which ends the process, and unzipping into the local
 * stardict folder. So the entry point that sets mState must run before a download starts.
 */
package com.sp.ispeecher.Tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.sp.ispeecher.DataStore;
import com.sp.ispeecher.ISpeecherActivity;
import com.sp.ispeecher.R;
import com.sp.ispeecher.Static.ResultDialog;

import java.io.File;
import java.util.List;

public class NetView {
	/**
	 * Values of mState. Each entry point sets one, and DownloadInfo branches on it when progress
	 * arrives.
	 */
	private static final int STARDICTLIST 	= 0;
	private static final int DOWNLOADLIST = 1;
	private static final int VOICEENGINE = 2;
	private Context mContext;
	private DataStore mDS;
	/**
	 * Static, so these fields outlive one NetView; the NetManager holds the DownloadInfo of the
	 * instance that built it.
	 */
	private static DownloadAdapter mDownloadAdapter = null;
	private static StardictManager mStardict = null;
	private static List<WebTask> mTasks = null;
	private static NetManager mNet = null;
	private ProgressDialog  mDialog = null;
	private AlertDialog mAlertDlg;
	private Handler mHandler;
	public boolean mDialogShow = false;
	private int mState = STARDICTLIST;
	/**
	 * Index of the task flagged bLoaded, so loading another dictionary can clear the old flag.
	 */
	private int mLoadedIdx = 0;
	/**
	 * Path of the last APK handed to the installer, deleted later by clean().
	 */
	public static String mApkName;
	
	public NetView(Context context,DataStore ds)
	{
		mContext = context;
		mDS		 = ds;
		
		// Only the first instance creates the managers; later ones just refresh exist/loaded flags
		// on the cached list, which may still be null here.
		if(mNet == null)
		{
			mStardict = new StardictManager(mContext,mDS);
			mNet = new NetManager(mContext,new DownloadInfo());
			mNet.InitArray(mContext,mDS);
		}
		else
		{
			mStardict.UpdateStardicts(mTasks);
		}
	}
	
	/**
	 * A null or empty folder unzips to ZipManager's default place, otherwise into sFolder. The
	 * archive is deleted afterwards whatever was extracted, and the list of extracted files is
	 * returned.
	 */
	public List<String> UnZipDownloadFile(String sFolder)
	{
		ZipManager zip = new ZipManager();
		List<String> vFiles;
		if(sFolder == null || sFolder.length() == 0)
		{
			vFiles = zip.upZipFile(mNet.mLocalFile);
		}
		else
			vFiles = ZipManager.upZipFile(mNet.mLocalFile,sFolder);
		
		File file = new File(mNet.mLocalFile);
		if(file.exists()){
			file.delete();
		}
		return vFiles;
	}
	
	public void SetEngineLink(boolean bEnable)
	{
		mNet.SetEngineLink(mContext,bEnable);
	}
	
	/**
	 * Starts the language download, then shows a spinner that DownloadInfo updates; any key only
	 * closes the spinner, and returning true consumes every key.
	 */
	public void DownloadLang()
	{
		mNet.GetLangdata();
		
		mDialog = new ProgressDialog(mContext);
		mDialog.setTitle(R.string.loading);
		mDialog.setMessage("Download Start");
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if(mDialog != null)
				{
					mDialog.cancel();
					mDialog = null;
				}
				return true;
			}
		});
		mDialog.show();
	}
	
	public void LangdataDialog()
	{
		// mDialogShow stops a second chooser from stacking on one already shown.
		if(mDialogShow)
			return ;
		
		// Set before any download so DownloadInfo treats the finished file as an APK to install.
		mState = VOICEENGINE;		// voice engine download
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.langtitle);
		
		String[] items  = 
		{
			mContext.getString(R.string.getgoogledata),
		};
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				switch(which)
				{
					case 0:
						try{
							Intent dataIntent = new Intent();
							dataIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
							mContext.startActivity(dataIntent);
							// The process exits right after the TTS data installer is launched.
							System.exit(0);
						}
						catch(Exception e)
						{
							Toast.makeText(mContext, e.toString(),Toast.LENGTH_LONG).show();
						}								
					break;
					case 1:
						DownloadLang();
					break;
				}
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mDialogShow = false;
			}
		});
		
		AlertDialog dlg = builder.create();
		// Cancelled or dismissed, the dialog may be shown again.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialogShow = false;
			}
		});
		dlg.show();
		// Set after show(); the cancel and dismiss listeners clear it again.
		mDialogShow = true;		
	}
	
	public void ShowDownloadTask()
	{
		mState = DOWNLOADLIST;
		ShowDialog();
	}
	
	/**
	 * Deletes the APK left by an install, if any, and forgets its path.
	 */
	public void clean()
	{
		if(mApkName != null && mApkName.length() > 0)
		{
			File file = new File(mApkName);
			if(file.exists())
			{
				file.delete();
			}
			mApkName = null;
		}
	}
	
	public void ShowStardictList(Handler handler)
	{
		mState = STARDICTLIST;
		// Receives MESSAGE_RELOADING after a dictionary is loaded from this dialog.
		mHandler = handler;
		ShowDialog();
	}
	
	public void ShowDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.downloadtasks);
		
		LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.downloadlist, null);
		ListView list = (ListView)view.findViewById(R.id.downloadlist);

		// The list is fetched once; stardict entries are appended only if that first fetch happens
		// in STARDICTLIST state, and later calls only refresh flags.
		if(mTasks == null)
		{
			mTasks = NetManager.GetList();
			if(mState == STARDICTLIST)
				mStardict.GetStardicts(mTasks);
		}
		else
			mStardict.UpdateStardicts(mTasks);
		
		for(int i=0;i<mTasks.size();i++)
		{
			if(mTasks.get(i).bLoaded)
				mLoadedIdx = i;
		}
		mDownloadAdapter = new DownloadAdapter(mContext,mTasks);
		
		// One download at a time: buttons stay locked while NetManager runs.
		if(mNet.IsRunning())
		{
			mDownloadAdapter.LockButtons(true);
		}
		
		mDownloadAdapter.SetCallback(new DownloadAdapter.ButtonClick() {
			
			@Override
			public void OnClick(final int nPosition) {
				if(mDownloadAdapter != null)
				{
					final WebTask web = mTasks.get(nPosition);
					// The button's current state picks the action: start, stop or load.
					int nState = mDownloadAdapter.GetButtonState(web);
					
					switch(nState)
					{
					case DownloadAdapter.BTN_START:		// download
						// A download starts only when FileBrowse reports the SD card usable.
						if(FileBrowse.SDcardValid(mContext))
						{
							mNet.GetStardict(nPosition);
							mDownloadAdapter.LockButtons(true);
						}
					break;
					
					case DownloadAdapter.BTN_DOWNLOAD:		// stop
						web.bRunning = false;
						mDownloadAdapter.LockButtons(false);
						mNet.ForceStop();
					break;
					
					case DownloadAdapter.BTN_LOAD:		// load
						ResultDialog dlg = new ResultDialog(mContext);
						dlg.SetMessage(R.string.load_dictionary);
						dlg.SetResultCB(new ResultDialog.ResultCB() {
							
							@Override
							public void OnResult(boolean bResult) {
								if(bResult)
								{
									mDS.SetDictionary(web.sFile);
									// The old entry is cleared before the new one is flagged, so
									// one task stays marked loaded.
									mTasks.get(mLoadedIdx).bLoaded = false;
									mTasks.get(nPosition).bLoaded = true;
									mLoadedIdx = nPosition;
									Message msg = Message.obtain(mHandler, ISpeecherActivity.MESSAGE_RELOADING);
									// Opened by ShowDownloadTask, the dialog has no list to reload.
									if(mHandler != null)
										mHandler.sendMessage(msg);
									// Loading closes the list dialog.
									mAlertDlg.cancel();
								}
							}
						});
						dlg.Show();
					break;
					
					}
					mDownloadAdapter.notifyDataSetChanged();
				}
			}
		});
		
		list.setAdapter(mDownloadAdapter);
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Dropping the adapter stops DownloadInfo from updating a list that is gone.
				mDownloadAdapter = null;
			}
		});
		
		builder.setView(view);
		mAlertDlg = builder.create();
		mAlertDlg.show();
	}
	
	/**
	 * NetManager progress callback: nPercent 100 marks a finished file, and nStat may report
	 * NetManager.ERROR.
	 */
	private class DownloadInfo implements NetManager.DownloadCB
	{

		@Override
		public void Update(int nPercent,int nStat) {

			if(mState == VOICEENGINE)
			{
				// After the error toast the code still falls through to the percent check below.
				if(nStat == NetManager.ERROR)		// download failed
				{
					Toast.makeText(mContext, R.string.downloadfail, Toast.LENGTH_LONG).show();
					if(mDialog != null)
					{
						mDialog.cancel();
						mDialog = null;
					}
				}
				
				if(nPercent != 100)
				{
					if(mDialog != null)
					{
						// e.g. 42 percent shows "Download %42".
						String str = "Download %" + nPercent;
						mDialog.setMessage(str);
					}
				}
				else
				{
					List<String> vFiles = UnZipDownloadFile("");
					// The first extracted file is installed as the APK, the task is cleared, and
					// the process exits; an empty extraction leaves the spinner up.
					if(vFiles != null && vFiles.size() != 0)
					{
						String str = vFiles.get(0);				
						mApkName = str;
						ApkManager pack = new ApkManager(mContext);
						pack.Install(str);
						mNet.DownloadComplete();
						mNet.RemoveLangTask();
						if(mDialog != null)
						{
							mDialog.cancel();
							mDialog = null;
						}
						System.exit(0);
					}
				}
			}
			
			else if(mState == DOWNLOADLIST || mState == STARDICTLIST)
			{
				if(nPercent == 100)
				{
					Log.d("iSpirit","Net File Download Complete");
					// A local file name containing this package name is installed as a voice pack;
					// any other archive is unzipped into the stardict folder.
					if(mNet.mLocalFile != null && mNet.mLocalFile.contains("com.svox.langpack"))
					{
						List<String> vFiles = UnZipDownloadFile("");
						String str = vFiles.get(0);				
						mApkName = str;
						ApkManager pack = new ApkManager(mContext);
						pack.Install(str);
						if(mTasks != null)
							mTasks.remove(NetManager.TASK_VOICEENGINE);
						System.exit(0);
					}
					else
					{
						UnZipDownloadFile(NetManager.LOCALSTARDICT);
					}
					mNet.DownloadComplete();
					
					// Buttons unlock only once the download is finished.
					if(mDownloadAdapter != null)
						mDownloadAdapter.LockButtons(false);
				}

				if(mDownloadAdapter != null)
					mDownloadAdapter.Update();
			}
		}
	}
}
