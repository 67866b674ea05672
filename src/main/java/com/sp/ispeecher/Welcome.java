/*
 * Shows a randomly chosen sentence from the bundled sentence resource and sends the user on to the
 * reader or the word list. onCreate loads the sentences once into a static reader. It then either
 * forwards straight to ISpeecherActivity while playback runs, or picks a sentence, stores its
 * position in private preferences and wires the buttons and the sentence view. Each route out
 * starts the target activity and finishes this one, and back press ends the process.
 */
package com.sp.ispeecher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.Tools.FileBrowse;
import com.sp.ispeecher.Tools.JTools;
import com.sp.ispeecher.Tools.NetManager;
import com.sp.ispeecher.android.fbreader.FBReader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/*
 *	Welcome
 *	@function	Welcome Activity, shows a random sentence
 */

public class Welcome extends Activity{
	private static final String SETTINGS = "SETTINGS";
	/**
	 * Static, so the parsed sentence list survives recreation of the activity and is read from the
	 * raw resource only once per process.
	 */
	private static WordsReader mReader = null;
	private TextView mTV;
	private DataStore mDS;
	private Word mSen;
	private Button mBooks, mWords;
	public static String SHOW_AD = "show_ad";
	Context mContext;
	SharedPreferences mSetting;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        mContext = this;
        mDS = new DataStore(this);
        if(mReader == null)
        {
	        mReader = new WordsReader(this);
	        byte[] content = JTools.GetRawBuffer(mContext, R.raw.sentence);
	        mReader.OpenFile(XmlManager.XML_SENTENCE, content);
        }
        // While ISpeecherActivity is playing, the welcome screen is skipped.
        if(ISpeecherActivity.mPlayState){
        	Intent it = new Intent(mContext, ISpeecherActivity.class);
        	mContext.startActivity(it);
        	// Returning here leaves the views and listeners unset, since this instance is already
        	// finishing.
        	Welcome.this.finish();
        	return;
        }
        mTV = (TextView)findViewById(R.id.sentence);
        mBooks = (Button)findViewById(R.id.book);
        mWords = (Button)findViewById(R.id.words);
        mSetting = Welcome.this.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Math.random() is in [0,1), so the index is in 0..count-1; with 200 sentences and a draw
        // of 0.999 it is 199.
        int nIndex = (int)((mReader.GetCount()) * Math.random());
		mSen = mReader.GetWord(nIndex);
		// When no sentence comes back, nothing below runs, so the buttons get no listeners and the
		// TTS check, day update and dictionary copy are skipped for this launch.
		if(mSen != null)
		{
			SharedPreferences.Editor editor = mSetting.edit();
			// The stored value is one-based: index 199 is saved as 200 under "time".
			editor.putInt("time", nIndex + 1);
			editor.commit();
			mBooks.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
	            	Intent it = new Intent(mContext, FBReader.class);
	            	mContext.startActivity(it);
	            	overridePendingTransition(android.R.anim.fade_in,
	         		       android.R.anim.fade_out);
	            	Welcome.this.finish();
				}});		
			mWords.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
	            	Intent it = new Intent(mContext, ISpeecherActivity.class);
	            	mContext.startActivity(it);
	            	overridePendingTransition(android.R.anim.fade_in,
	         		       android.R.anim.fade_out);
	            	Welcome.this.finish();
				}});			
			mTV.setText(mSen.mWord);
			mTV.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// First click shows the translation, later clicks open the word list
					if(mClickCount == 0){
						String text = mSen.mWord + "\n\n\n" + mSen.mTrans;
						mTV.setText(text);
					}
					else
					{
		            	Intent it = new Intent(mContext, ISpeecherActivity.class);
		            	mContext.startActivity(it);
		            	overridePendingTransition(android.R.anim.fade_in,
		         		       android.R.anim.fade_out);	
		            	Welcome.this.finish();
					}
					// The count belongs to this activity instance, so it is 0 again each time
					// Welcome is created.
					mClickCount++;
				}});
			JTools.SetCurrentDay(JTools.GetCurrentDay());
			CheckXunFei();
			FileBrowse.CopyStardict(getApplicationContext());
			UmengUpdateAgent.update(this);
		}
	}
	
	private void CheckXunFei(){
		// Prompts only when the named TTS package is not installed; the download button opens
		// NetManager's address with a view intent, and a toast reports when no activity can handle
		// it.
		if(!JTools.checkAPP(this, "com.iflytek.tts")){
			try{
		          AlertDialog.Builder bld = new AlertDialog.Builder(this);
		          bld.setMessage(R.string.tts_warning);
		          bld.setPositiveButton(R.string.download,
		                  new DialogInterface.OnClickListener() {
		                      public void onClick(DialogInterface v, int arg1) {
		                          try {
		                        	  	String downloadurl = NetManager.TTS_DOWNLOAD_XUNFEI;
		                              Intent i = new Intent(Intent.ACTION_VIEW);
		                              i.setData(Uri.parse(downloadurl));
		                              startActivity(i);
		                          } catch (ActivityNotFoundException e) {
		                              Toast.makeText(mContext, R.string.nobrowser, Toast.LENGTH_LONG).show();
		                          } 
		                      }
		                  });   
		          bld.setNegativeButton(R.string.cancel,
		                  new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int which) {
		                       }
		                   }); 
		          bld.create().show();
		       }catch (Exception ex) {       
		           ex.printStackTrace();
		       }
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	   public void onBackPressed() {
	          super.onBackPressed(); 
	          // System.exit ends the process after the normal back handling, which also drops the
	          // static sentence reader so the next launch reads it again.
	          System.exit(0);
	}
	
	@Override
	public void onResume() {
	    CheckXunFei();
		super.onResume();
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(mContext);
	}
	private int mClickCount = 0;
}
