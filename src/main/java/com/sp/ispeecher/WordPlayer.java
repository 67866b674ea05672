package com.sp.ispeecher;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.Tools.FileBrowse;
import com.sp.ispeecher.Tools.JTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// WordPlayer
// Function:
// 1. Play the words
public class WordPlayer {
	private static Context mContext;
	private static Handler mHandler = new Handler();
	/**
	 * All state is static, so every WordPlayer instance shares one player and one current audio
	 * source.
	 */
	private static boolean mPlaying = false;
	private static WordsReader mReader;		// Get the info from asset
	private static boolean mFileExist = false;	// Whether the audio file exists
	private static boolean mAssetMode = false;	// Whether get file from asset
	private static String mAudioPath = null;	// The Audio File Path
	private static int mOffset = 0, mLength = 0, mPreVolume = 0;
	private static AudioManager mAum = null;
	private static final String PATH = "Chinese/";
	public WordPlayer(Context context, WordsReader reader)
	{
		mContext = context;
		mReader = reader;
		// Make the audio directory
		FileBrowse.MakeDir(FileBrowse.AUDIO_PATH_WORD);
	}

	// Store the audio buffer as the word's file
	public static void SaveFile(String str, byte[] content)		// Save Words
	{
		// Saved in the folder of the word's first letter, where SetContent looks for it.
		String dir = FileBrowse.AUDIO_PATH_WORD + JTools.FindFirstChar(str) + File.separator;
		FileBrowse.MakeDir(dir);
		String path = dir + str + FileBrowse.MPSUFFIX;
		File file = new File(path);
		// With null content nothing is written and no file is created.
		if(content != null)
		try {
			FileOutputStream outFile = new FileOutputStream(file);
			outFile.write(content);
			outFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void SaveFile(Word sen, WordsReader reader, AssetManager am)		// Save Words
	{
		// Get the audio
		try {
			int offset = reader.GetAdxOffset(sen.mID);
			int length = reader.GetAdxLength(sen.mID);
			// A word with no audio in the asset table gives length 0 and nothing is written.
			if(length == 0)
				return;
			String path = FileBrowse.AUDIO_PATH_WORD + JTools.FindFirstChar(sen.mWord) + File.separator
					+ sen.mWord + FileBrowse.MPSUFFIX;
			File tmp = new File(path);
			// A cached file whose size differs from the table length is removed before it is
			// rewritten.
			if(tmp.exists() 
				&& tmp.length() != length)
			{
				tmp.delete();			
			}
			byte[] content = new byte[length];
		    InputStream is = am.open(PATH + "data.mp3", AssetManager.ACCESS_STREAMING);
		    // skip and read may move fewer bytes than asked; their results are not checked, so the
		    // saved buffer can be short.
		    is.skip(offset);
	        is.read(content);
	        SaveFile(sen.mWord, content);
	        is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void SaveFile(Word sen)
	{
	}
	
	public boolean SetContent(String str)
	{
		char c = JTools.FindFirstChar(str);
		// A zero char means no usable first character was found, and nothing is played.
		if(c == 0)
			return false;
		String dir = FileBrowse.AUDIO_PATH_WORD + c + File.separator;		// Audio dir named by the first character
		FileBrowse.CheckDirs(dir);
		// The MPSUFFIX_STORAGE file is tried before the MPSUFFIX file, so it wins when both exist.
		String path = dir + str + FileBrowse.MPSUFFIX_STORAGE;
		File file = new File(path);
		if(file.exists())
		{
			// The file exists
			mPlaying = true;
			mAssetMode = false;
			mFileExist = true;
			mAudioPath = path;
			mHandler.post(mSoundTask);
			return true;
		}	
		else
		{
			path = dir + str + FileBrowse.MPSUFFIX;
			file = new File(path);
			if(file.exists())
			{

				mPlaying = true;
				mAssetMode = false;
				mFileExist = true;
				mAudioPath = path;
				mHandler.post(mSoundTask);
				return true;
			}
		}
		return false;
	}
	
	public void SetContent(Word sen)
	{
		// In asset mode StartPlay plays mLength bytes from mOffset of the asset audio.
		mAssetMode = true;
		mFileExist = false;
			// Get the Offset and Length;
			mOffset = mReader.GetAdxOffset(sen.mID);
			mLength = mReader.GetAdxLength(sen.mID);
			// A length of 0 or less means the word has no audio in the asset.
			if(mLength <= 0)
			{
				mPlaying = false;
			}
			else
				mPlaying = true;
		mHandler.post(mSoundTask);
	}
	
	public void SetContent(byte[] content)	// from buffer
	{
		// Write the buffer to the temp file
		mFileExist = false;
		if(content != null)
		{
			try {
				File file = new File(FileBrowse.TEMPFILE);
				if(file.exists())
					file.delete();
				FileOutputStream outFile = new FileOutputStream(file);
				outFile.write(content);
				outFile.close();
				// The task is posted before the state fields below are set; this only works
				// because the handler runs it later on the same thread.
				mHandler.post(mSoundTask);
				mPlaying = true;
				mAssetMode = false;
				mFileExist = true;
				mAudioPath = FileBrowse.TEMPFILE;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	static MediaPlayer mMediaPlayer;


	static void StartPlay()
	{
		// Playing reports false until start() succeeds; any failure leaves it false.
		mPlaying = false;
		try 
		{
			// An earlier player is released first, so two never play at once.
			if(mMediaPlayer != null)
				mMediaPlayer.release();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setLooping(false);
			Thread.sleep(10);
			if(mFileExist && mAudioPath != null)		// SD File
			{
				File tmp = new File(mAudioPath);
				if(tmp.exists())
				{
					//Get the audio
					mMediaPlayer.setDataSource(mAudioPath);
					mMediaPlayer.prepare();
					mMediaPlayer.start();		
					mPlaying = true;
					return ;
				}
			}
			else if(mAssetMode && mLength > 0)		// the word's part of the asset audio
			{
				AssetFileDescriptor afd = mContext.getAssets().openFd(PATH + "data.mp3");
				mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset() + mOffset, mLength);
				afd.close();
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				mPlaying = true;
				return ;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		mPlaying = false;
		// A player that did not start is released.
		if(mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	static private Runnable mSoundTask = new Runnable()  
	{  
		public void run()  
		{  
			StartPlay();
			if(mMediaPlayer != null)
			{
				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						StopPlay();
						return true;
					}
				});
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						StopPlay();
					}});
			}
		}  
	}; 
	
	static void StopPlay()
	{
		if(mMediaPlayer == null)
			return ;
		mMediaPlayer.stop();
		mPlaying = false;
		mMediaPlayer.release();
		mMediaPlayer = null;
	}
	
	public boolean isPlaying() {
		return mPlaying;
	}
	
	// Check Chinese
	public static boolean CheckChinese(int t){
		// The basic CJK range, 0x4E00 to 0x9FA5 inclusive.
		if(t >= 0x4e00 && t <= 0x9FA5)
			return true;
		return false;
	}
}
