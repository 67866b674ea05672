/*
 * Plays one bundled mp3 clip per letter from the assets folder. SetContent opens the clip for a
 * character, then posts a task that attaches error and completion listeners and starts the shared
 * player; both listeners call StopPlay. The player, descriptor, handler and playing flag are
 * static, so the runnable and the static methods share them, and each new instance replaces the
 * static player.
 */
package com.sp.ispeecher;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.sp.ispeecher.Static.Word;

import java.io.IOException;

public class CharacterPlayer {

	private static final String PATH = "character/";
	private static Context mContext;
	private AssetManager mAm;
	static MediaPlayer mMediaPlayer;
	private static Word mword;
	private static Handler mHandler = new Handler();
	private static boolean mPlaying = false;
	private static AssetFileDescriptor mAfd = null;
	
	public CharacterPlayer(Context context)
	{
		//create media player when initialization
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setLooping(false);
		mContext = context;
		mAm = mContext.getAssets(); 
	}
	
	private static Runnable mSoundTask = new Runnable(){

		public void run()
		{
			if (mMediaPlayer != null)
			{
				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
					public boolean onError(MediaPlayer mp, int what, int extra)
					{
						//stop if an error occurs
						StopPlay();
						return true;
					}
				});
				//stop playback when it completes
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					public void onCompletion(MediaPlayer mp)
					{
						StopPlay();
					}
				});
				
				//start playing
				StartPlay();
			}
		}
	};
	
	public void SetContent(char sChar)
	{
		try
		{
			// The previous letter's descriptor is closed before the next one is opened.
			if (mAfd != null)
				mAfd.close();
			// The letter 'a', for example, opens character/a.mp3.
			mAfd = mAm.openFd(PATH + sChar + ".mp3");
		} catch (IOException e)
		{
			// A letter without a sound plays nothing, rather than the previous letter again.
			e.printStackTrace();
			mAfd = null;
			return;
		}
		// Playback starts later on the handler's thread, but the flag is set at once.
		mHandler.post(mSoundTask);
    	mPlaying = true;
	}
	
	static void StartPlay()
	{
		try
		{
			if (mAfd != null)
			{
				// reset returns the player to idle, so a new source can be set after an earlier
				// clip.
				mMediaPlayer.reset();
				
				int nLength = (int) mAfd.getLength();
				int nOffset = (int) mAfd.getStartOffset();
				// An asset descriptor points into the packed app file, so only the clip's region,
				// given by offset and length, is read.
				mMediaPlayer.setDataSource(mAfd.getFileDescriptor(),nOffset, nLength);
				mMediaPlayer.prepare();
				
				mMediaPlayer.start();	
		    	mPlaying = true;
			}
			return;
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (SecurityException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
    	mPlaying = false;
	}
	
	static void StopPlay()
	{
		mMediaPlayer.stop();
    	mPlaying = false;
	}
	
	public boolean isPlaying()
	{
		return mPlaying;
	}
}
