/*
 * Keeps the app's storage paths under an "iSpirit" folder on external storage and gives simple
 * file helpers. The static path fields are built when the class loads, from the default external
 * storage directory. RootPath rebuilds SD_PATH and most of the paths derived from it, so a path
 * read before that call keeps the old root. CopyStardict copies bundled dictionary assets into
 * STARDICT_PATH through CopyAssetFile and CopyStream. An instance lists the names of the files or
 * subfolders of one root directory.
 */
package com.sp.ispeecher.Tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.widget.Toast;

import com.sp.ispeecher.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

//文件操作类
public class FileBrowse {
	public static String SD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "iSpirit" + File.separator;
	public static String AUDIO_PATH_WORD = SD_PATH + "audio/.English/";
	public static String MPSUFFIX = ".mpa";
	public static String MPSUFFIX_STORAGE = ".mpa";
	public static String TEMPFILE = SD_PATH + "temp" + MPSUFFIX;
	public static String RECORDER = SD_PATH + "audiorecord/";
	public static String RECORDER_CHINESE = RECORDER + "Chinese/";
	/**
	 * When external storage is not mounted, this falls back to a bare relative name. Passing null
	 * to SDcardValid stops it from showing a toast.
	 */
	public static String FAVOR_PATH = SDcardValid(null)?(SD_PATH + "favor.xml"):("favor.xml");
	public static String RECALL_PATH = SDcardValid(null)?(SD_PATH + "recall.xml"):("recall.xml");
	public static String RANDOM_PATH = "random.list";
	public static String STARDICT_PATH = SD_PATH + "stardict" + File.separator;
	public static String DICT_PATH = "dictionaries" + File.separator;
	public static String DICT_SD_PATH = STARDICT_PATH + "stardict" + File.separator;
	private static String[] DICTIONARIES = {"stardict", "cet6", "IELTS"};
	
    /**
     * A null root leaves every field unchanged. For example, RootPath("/mnt/sdcard2") sets SD_PATH
     * to "/mnt/sdcard2/iSpirit/" and AUDIO_PATH_WORD to "/mnt/sdcard2/iSpirit/audio/.English/".
     */
    public static void RootPath(String sd_root)
    {
    	if (sd_root != null){
	    	SD_ROOT = sd_root;
	    	SD_PATH = SD_ROOT + File.separator + "iSpirit" + File.separator;
	    	AUDIO_PATH_WORD = SD_PATH + "audio/.English/";
	    	TEMPFILE = SD_PATH + "temp" + MPSUFFIX;
	    	RECORDER = SD_PATH + "audiorecord/";
	    	RECORDER_CHINESE = RECORDER + "Chinese/";
	    	FAVOR_PATH = SDcardValid(null)?(SD_PATH + "favor.xml"):("favor.xml");
	    	RECALL_PATH = SDcardValid(null)?(SD_PATH + "recall.xml"):("recall.xml");
	    	STARDICT_PATH = SD_PATH + "stardict" + File.separator;
    	}
    }
    
    //获取所有外部SD 路径
    public static String[] GetStorageArray(Context context){
    	if (context != null){
	    	StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
	    	Method methodGetPaths = null;
			try {
				// The method is looked up by name through reflection on the StorageManager's
				// class. Any of the caught failures falls through to the null return, just as a
				// null context does.
				methodGetPaths = storageManager.getClass().getMethod("getVolumePaths");
		    	return (String[])methodGetPaths.invoke(storageManager);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
    	}
		return null;
    }
    
    //创建目录，如果目录存在，就不会在创建，所以不管目录存不存在都可以调用
    public static void MakeDir(String sDir)
    {
    	File file = new File(sDir);
    	if (!file.exists()){
    		// mkdirs also creates any missing parent folders.
    		file.mkdirs();
    	}
    }
    
    //复制assets文件
    private static boolean CopyAssetFile(Context context, String sFile, String sDstFile)
    {
    	boolean bRet = false;
    	AssetManager am = context.getAssets();
    	try {
			// An IOException from opening the asset or from reading it is caught and gives false.
			AssetFileDescriptor afd = am.openFd(sFile);
			FileInputStream is = afd.createInputStream();
			if (CopyStream(is, sDstFile)){
				bRet = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return bRet;
    }
    
    //复制词典到外部存储
    public static boolean CopyStardict(Context context)
    {
    	// The result stays true only when every copy for every missing dictionary succeeds.
    	boolean bRet = true;
    	for(int i = 0; i < DICTIONARIES.length; i++){
    		//查询单词库是否存在
    		String sFile = DICT_PATH + DICTIONARIES[i] + "/" + DICTIONARIES[i] + ".dict.mp3";
    		String sDstFile = STARDICT_PATH + DICTIONARIES[i] + "/" + DICTIONARIES[i] + ".dict";
    		File file = new File(sDstFile);
    		// Only the .dict file is checked. When it exists, that dictionary's .idx and .ifo
    		// files are not copied either.
    		if (!file.exists()){
	    		if (!CopyAssetFile(context, sFile, sDstFile)){
	    			// A failure only clears the flag; the remaining copies still run.
	    			if (bRet) bRet = false;
	    		}
	    		sFile = DICT_PATH + DICTIONARIES[i] + "/" + DICTIONARIES[i] + ".idx.mp3";
	    		sDstFile = STARDICT_PATH + DICTIONARIES[i] + "/" + DICTIONARIES[i] + ".idx";
	    		if (!CopyAssetFile(context, sFile, sDstFile)){
	    			if (bRet) bRet = false;
	    		}
	    		sFile = DICT_PATH + DICTIONARIES[i] + "/" + DICTIONARIES[i] + ".ifo.mp3";
	    		sDstFile = STARDICT_PATH + DICTIONARIES[i] + "/" + DICTIONARIES[i] + ".ifo";
				if (!CopyAssetFile(context, sFile, sDstFile)){
					if (bRet) bRet = false;
				}
    		}
    	}
    	return bRet;
    }
    
    //查询文件夹是否存在
    public static boolean CheckDirs(String sDir){
    	File file = new File(sDir);
    	return file.exists();
    }
    
    //查询单词的音频文件是否存在
    public static boolean CheckFile(String sWord)
    {
    	//单词是否存在
    	boolean bRet = false;
    	//首先查询单词是否存在
    	if ((sWord == null) || (sWord.length() == 0)){
    		// A null or empty word counts as present.
    		bRet = true;
    	}
    	else{
        	// The word "apple" is looked up as AUDIO_PATH_WORD + "a/apple.mpa", then as
        	// "a/apple.mp3".
        	File file = new File(AUDIO_PATH_WORD + sWord.charAt(0) + "/" + sWord + MPSUFFIX);
        	if (file.exists()){
        		bRet = true;
        	}
        	else{
            	File mp3File = new File(AUDIO_PATH_WORD + sWord.charAt(0) + "/" + sWord + ".mp3");
            	if (mp3File.exists()){
            		bRet = true;
            	}
        	}
    	}
    	return bRet;
    }
    
    //返回当前目录下的所有文件或文件夹
    private List<String> mFiles = new ArrayList<String>();
    private String mRoot = null;
    public FileBrowse(Context con, String sRoot){
    	mRoot = sRoot;
    }
    private String TAG = "iSpirit";
    /**
     * bFile true returns the names of non-folders, and false returns the names of folders. The
     * same mFiles list is cleared and returned on each call, so a list returned earlier changes
     * too.
     */
    public List<String> Find(boolean bFile){
    	mFiles.clear();
    	// Creates the root if it is missing. If listFiles still returns null, the method returns
    	// an empty list.
    	MakeDir(mRoot);
        File[] files = new File(mRoot).listFiles();   
        if (files != null){
        	for (File file : files){
        		boolean bGet = bFile?!file.isDirectory():file.isDirectory();
        		if (bGet){
        			String sName = file.getName();
        			mFiles.add(sName);
        		}
        	}
        }
		return mFiles;
    }

    //判读SD卡是否合法
    public static boolean SDcardValid(Context context)
    {
	    // 判断sd卡是否存在
    	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    // 没有SD卡   
    		if (context != null){
    			// The toast is shown only when a context is given.
    			Toast.makeText(context, R.string.notfindsd, Toast.LENGTH_LONG).show();
    		}
		    return false;
	    }
		return true;
    }
    
    //获取应用内部存储下的绝对路径
    public static String GetAbsolutePath(Context context, String sPath){
    	// Returns null when either argument is null.
    	if ((context != null) && (sPath != null)){
        	return context.getFilesDir().getAbsolutePath() + File.separator + sPath;
    	}
    	return null;
    }
    
    //数据流到文件中
    public static boolean CopyStream(FileInputStream is, String toFileUrl)
    {
        byte[] bt = null;
        File toFile = null;
        try {
        	toFile = new File(toFileUrl);
        } catch (Exception ex){
        	return false;
        }
        
        if (!toFile.getParentFile().exists()){
        	toFile.getParentFile().mkdirs();
        }
        //如果文件存在，则首先删除
        if (toFile.exists()){
        	// An existing target is deleted before writing, so its old content is replaced.
        	toFile.delete();
        }
        FileOutputStream fosto = null;
        try {
            fosto = new FileOutputStream(toFile);
            bt = new byte[1024];
            // Copies in 1 KB chunks until read returns no more bytes; both streams are closed
            // either way.
            for (int count; (count = is.read(bt)) > 0; ) {
                fosto.write(bt, 0, count);
            }

            is.close();
            fosto.close();

        } catch (Exception e) {
            // The caller's input stream is closed on both success and failure, so the caller must
            // not reuse it. On failure, whatever was already written stays on disk and false is
            // returned.
            try {
                is.close();
                if (fosto != null)
                    fosto.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return false;
        }
        return true;
    }
}
