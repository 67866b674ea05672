/*
 * Persists the app's settings and progress values in one private SharedPreferences file named
 * "SettingXML", with a typed getter and setter for each key. The constructor opens the file and
 * creates a single editor that every setter reuses. Each setter puts one value and calls commit,
 * so the value is written synchronously before the setter returns. Getters read straight from the
 * preferences object and fall back to a per-key default when the key has never been written.
 * ConvertSpeed turns a stored speed code into a localized label using the held context.
 */
package com.sp.ispeecher;

import android.content.Context;
import android.content.SharedPreferences;

import com.sp.ispeecher.Tools.FileBrowse;

public class DataStore {
	/**
	 * The string values of these constants are the entry names inside the preferences file, so
	 * renaming a value makes earlier saved data unreachable and its getter silently returns the
	 * default instead.
	 */
	public final static String VERNIER = "vernier"; 
	public final static String DAYRECALLCOUNT = "dayrecallcount";
	public final static String FIRSTDAY = "firstrecallday";
	public final static String CHECKDATE = "checkdate";
	public final static String CURRENTVERSION = "currentversion";
	public final static String TICKTIME = "ticktime";
	public final static String CALL_INTERRUPT = "call_interupt";
	public final static String LASTRECALLOVER = "lastrecallover";
	/**
	 * Both are assigned once in the constructor; every setter funnels through this one editor and
	 * commits immediately, so no put is left pending between calls.
	 */
	private SharedPreferences mSettings = null;
	private SharedPreferences.Editor mEditor = null;
	/**
	 * Kept so ConvertSpeed can resolve string resources after construction.
	 */
	public Context mContext = null;
	public final static String NEWRECALLDATE = "newrecalldate";
	public final static String LASTSPENDDATE = "lastspenddate";
	public final static String STORAGE = "storage";
	public final static String DICTIONARY = "dictionary";
	public final static String RECALLTYPE = "recalltype";
	public final static String RECALLCORRECT = "recallcorrect";
	public final static String RECALLWRONG = "recallwrong";
	public final static String REMAINDAY = "remainday";
	public final static String GETAUDIOFILE = "getaudiofile";
	public final static String DEFAULTDICT = "Mydefaultdict";
	public final static String MINIADVERTENABLE = "miniadvertenable";
	public final static String MINIADVERTUNLOCK = "miniadvertunlock";
	public final static String ADVERTENABLE = "advertenable";
	public final static String SHOWGRAPHICS = "showgraphics";
	private final String RANDOM = "random";
	private final String SPEED = "speed";
	private final String PITCH = "pitch";
	private final String SPELL = "spell";
	private final String SELITEM = "selitem";
	private final String PLAYSTATE = "playstate";
	private final String TRANSLATE = "translate";
	public final static String LASTDATE = "lastdate";
	public final static String SCORE = "score";
	public final static String SORTLIST = "sortlist"; 
	public final static String RECALLCOUNT = "recallcount";
	public final static String INITED = "inited";
	public final static String ENABLENOTIFY = "enablenotify";
	public final static String ENABLEEPILOG = "enableepilog";
	public final static String AUTOPLAY = "autoplay";
	public final static String TOTALADDED = "totaladded"; //已经入库的单词数
	public final static String SHOWTRANS = "showtrans";
	public final static String FAVORMODE = "favormode";
	public final static String FAVORSORTTYPE = "favorsorttype";
	public final static String WORDSELECTED = "wordselected"; 
	public final static String FAVORSELECTED = "favorselected";
	public final static String SELECTITEM = "selectitem";
	/**
	 * MODE_PRIVATE restricts the file to this app. Android returns the same preferences object for
	 * the same name within a process, so separate DataStore instances see each other's committed
	 * values.
	 */
	public DataStore(Context context) {
		mContext = context;
		mSettings = mContext.getSharedPreferences("SettingXML", Context.MODE_PRIVATE);
		mEditor = mSettings.edit();
	}
	
	public boolean getFavorMode() {
		// Reads false until setFavorMode has been called at least once.
		return mSettings.getBoolean(FAVORMODE, false);
	}
	
	public void setFavorMode(boolean bFavorMode) {
		mEditor.putBoolean(FAVORMODE, bFavorMode);
		mEditor.commit();
	}
	
	public int getFavorSelected() {
		return mSettings.getInt(FAVORSELECTED, 0);
	}
	
	public void setFavorSelected(int nFavorSelected) {
		mEditor.putInt(FAVORSELECTED, nFavorSelected);
		mEditor.commit();
	}
	
	public int getWordSelected() {
		return mSettings.getInt(WORDSELECTED, 0);
	}
	
	public void setWordSelected(int nWordSelected) {
		mEditor.putInt(WORDSELECTED, nWordSelected);
		mEditor.commit();
	}
	
	public int getFavorSortType() {
		return mSettings.getInt(FAVORSORTTYPE, 0);
	}
	
	public void setFavorSortType(int nFavorSortType) {
		mEditor.putInt(FAVORSORTTYPE, nFavorSortType);
		mEditor.commit();
	}
	
	public boolean getShowTrans() {
		// Defaults to true, so translations show on a fresh install until explicitly turned off.
		return mSettings.getBoolean(SHOWTRANS, true);
	}
	
	public void setShowTrans(boolean bShowTrans) {
		mEditor.putBoolean(SHOWTRANS, bShowTrans);
		mEditor.commit();
	}
	
	public int getSpeed() {
		// Default 1 is the code ConvertSpeed labels as normal.
		return mSettings.getInt(SPEED, 1);
	}
	
	public void setSpeed(int nSpeed) {
		mEditor.putInt(SPEED, nSpeed);
		mEditor.commit();
	}
	
	public void setSelItem(int nSel) {
		mEditor.putInt(SELITEM, nSel);
		mEditor.commit();
	}
	
	public int getSelItem() {
		// Default 0 when no selection has been saved.
		return mSettings.getInt(SELITEM, 0);
	}
	
	public void SetPlayState(boolean bPlay) {
		mEditor.putBoolean(PLAYSTATE, bPlay);
		mEditor.commit();
	}
	
	public boolean GetPlayState() {
		// Defaults to false, so a fresh install reports not playing.
		return mSettings.getBoolean(PLAYSTATE, false);
	}
	
	public void SetCallInterrupt(boolean bInterrupt) {
		mEditor.putBoolean(CALL_INTERRUPT, bInterrupt);
		mEditor.commit();
	}
	
	public boolean GetCallInterrupt() {
		// Defaults to false until SetCallInterrupt(true) is committed.
		return mSettings.getBoolean(CALL_INTERRUPT, false);
	}

	public void setSortList(String SortList) {
		mEditor.putString(SORTLIST, SortList);
		mEditor.commit();
	}
	
	public String getSortList() {
		// Sort order is kept as a string code rather than an int.
		return mSettings.getString(SORTLIST, "A"); // A: Alpha
	}
	
	/**
	 * Only codes 0, 1 and 2 map to the slow, normal and fast strings; any other value falls to
	 * default and returns null, so callers must handle null. Example: on a fresh install
	 * getSpeed() returns 1, and ConvertSpeed(1) gives the normal label.
	 */
	public String ConvertSpeed(int nSpeed) {
		String sSpeed = null;
		switch (nSpeed) {
		case 0:
			sSpeed = mContext.getString(R.string.slow);
			break;
		case 1:
			sSpeed = mContext.getString(R.string.normal);
			break;
		case 2:
			sSpeed = mContext.getString(R.string.fast);
			break;
		default:
			break;
		}
		return sSpeed;
	}
	
	public String getPitch() {
		// Kept as a free string; "Mary" is returned whenever no value has been stored.
		return mSettings.getString(PITCH, "Mary");
	}
	
	public void setPitch(String sPitch) {
		mEditor.putString(PITCH, sPitch);
		mEditor.commit();
	}
	
	public boolean getRandom() {
		return mSettings.getBoolean(RANDOM, false);
	}
	
	public void setRandom(boolean bRandom) {
		mEditor.putBoolean(RANDOM, bRandom);
		mEditor.commit();
	}
	
	public int GetScore() {
		// An unset score reads as 30, not 0.
		return mSettings.getInt(SCORE, 30);
	}
	
	public void SetScore(int nScore) {
		mEditor.putInt(SCORE, nScore);
		mEditor.commit();
	}
	
	public int GetLastDate() {
		// Date-like values are plain ints; 0 is what callers see before the first matching setter
		// has run.
		return mSettings.getInt(LASTDATE, 0);
	}
	
	public void SetLastDate(int nLastDate) {
		mEditor.putInt(LASTDATE, nLastDate);
		mEditor.commit();
	}
	
	public int GetLastSpendDate() {
		return mSettings.getInt(LASTSPENDDATE, 0);
	}
	
	public void SetLastSpendDate(int nValue) {
		mEditor.putInt(LASTSPENDDATE, nValue);
		mEditor.commit();
	}
	
	public int GetCheckDate() {
		return mSettings.getInt(CHECKDATE, 0);
	}
	
	public void SetCheckDate(int nCheckDate) {
		mEditor.putInt(CHECKDATE, nCheckDate);
		mEditor.commit();
	}
	
	public int GetCurrentVersion() {
		// Reads 0 before SetCurrentVersion has ever been called.
		return mSettings.getInt(CURRENTVERSION, 0);
	}
	
	public void SetCurrentVersion(int nCurrentVersion) {
		mEditor.putInt(CURRENTVERSION, nCurrentVersion);
		mEditor.commit();
	}
	
	public int GetFirstDay() {
		return mSettings.getInt(FIRSTDAY, 0);
	}
	
	/**
	 * Despite the different method name, this writes the FIRSTDAY entry that GetFirstDay reads.
	 */
	public void SetFirstRecallDay(int nFirstDay) {
		mEditor.putInt(FIRSTDAY, nFirstDay);
		mEditor.commit();
	}
	
	public int GetDayRecallCount() {
		// An unset daily recall count reads as 30, the same default as the score.
		return mSettings.getInt(DAYRECALLCOUNT, 30);
	}
	
	public void SetDayRecallCount(int nCount) {
		mEditor.putInt(DAYRECALLCOUNT, nCount);
		mEditor.commit();
	}
	
	public int GetNewRecallDate() {
		return mSettings.getInt(NEWRECALLDATE, 0);
	}
	
	public void SetNewRecallDate(int nDate) {
		mEditor.putInt(NEWRECALLDATE, nDate);
		mEditor.commit();
	}
	
	public int GetVernier() {
		// Stored as an int under VERNIER, with 0 as the default.
		return mSettings.getInt(VERNIER, 0);
	}
	
	public void SetVernier(int nCount) {
		mEditor.putInt(VERNIER, nCount);
		mEditor.commit();
	}

	public int GetInited() {
		// Stored as an int rather than a boolean; it reads 0 until SetInited runs.
		return mSettings.getInt(INITED, 0);
	}
	
	public void SetInited(int nCount) {
		mEditor.putInt(INITED, nCount);
		mEditor.commit();
	}
	
	public boolean GetNotifyEnabled() {
		// Defaults to true, as do the epilog and autoplay flags below.
		return mSettings.getBoolean(ENABLENOTIFY, true);
	}
	
	public void SetNotifyEnable(boolean bEnable) {
		mEditor.putBoolean(ENABLENOTIFY, bEnable);
		mEditor.commit();
	}
	
	public boolean GetEpilogEnabled() {
		return mSettings.getBoolean(ENABLEEPILOG, true);
	}
	
	public void SetEpilogEnable(boolean bEnable) {
		mEditor.putBoolean(ENABLEEPILOG, bEnable);
		mEditor.commit();
	}
	
	public int GetTotalAdded() {
		// Reads 0 until SetTotalAdded has been called.
		return mSettings.getInt(TOTALADDED, 0);
	}
	
	public void SetTotalAdded(int nCount) {
		mEditor.putInt(TOTALADDED, nCount);
		mEditor.commit();
	}
	
	public boolean GetAutoPlayEnabled() {
		return mSettings.getBoolean(AUTOPLAY, true);
	}
	
	public void SetAutoPlayEnable(boolean bEnable) {
		mEditor.putBoolean(AUTOPLAY, bEnable);
		mEditor.commit();
	}
	
	public int GetRecallType() {
		// Recall type, correct count, wrong count and remaining days all read 0 until first set.
		return mSettings.getInt(RECALLTYPE, 0);
	}
	
	public void SetRecallType(int nRecallType) {
		mEditor.putInt(RECALLTYPE, nRecallType);
		mEditor.commit();
	}
	
	public int GetRecallCorrect() {
		return mSettings.getInt(RECALLCORRECT, 0);
	}

	public void SetRecallCorrect(int nValue) {
		mEditor.putInt(RECALLCORRECT, nValue);
		mEditor.commit();
	}

	public int GetRecallWrong() {
		return mSettings.getInt(RECALLWRONG, 0);
	}

	public void SetRecallWrong(int nValue) {
		mEditor.putInt(RECALLWRONG, nValue);
		mEditor.commit();
	}

	public int GetRemainDays() {
		return mSettings.getInt(REMAINDAY, 0);
	}

	public void SetRemainDays(int nRemain) {
		mEditor.putInt(REMAINDAY, nRemain);
		mEditor.commit();
	}
	
	public boolean GetMiniAdvertEnabled() {
	    // Defaults to false, unlike GetAdvertEnabled, which defaults to true.
	    return mSettings.getBoolean(MINIADVERTENABLE, false); 
	}
	
	public void SetMiniAdvertEnable(boolean bEnable) {
	    mEditor.putBoolean(MINIADVERTENABLE, bEnable);
	    mEditor.commit();
	}
	
	public boolean GetMiniAdvertUnlock() {
        // Reads false until SetMiniAdvertUnlock(true) has been committed.
        return mSettings.getBoolean(MINIADVERTUNLOCK, false); 
    }
    
    public void SetMiniAdvertUnlock(boolean bEnable) {
        mEditor.putBoolean(MINIADVERTUNLOCK, bEnable);
        mEditor.commit();
    }
	
	public boolean GetAdvertEnabled() {
		return mSettings.getBoolean(ADVERTENABLE, true);
	}
	
	public void SetAdvertEnable(boolean bEnable) {
		mEditor.putBoolean(ADVERTENABLE, bEnable);
		mEditor.commit();
	}
	
	public boolean GetGraphicsEnabled() {
		// Defaults to true until SetGraphicsEnable(false) is committed.
		return mSettings.getBoolean(SHOWGRAPHICS, true);
	}

	public void SetGraphicsEnable(boolean bEnable) {
		mEditor.putBoolean(SHOWGRAPHICS, bEnable);
		mEditor.commit();
	}

	public void SetStorage(String sPath) {
		mEditor.putString(STORAGE, sPath);
		mEditor.commit();
	}
	
	public String GetStorage() {
		// When no path has been saved, the FileBrowse.SD_ROOT constant is returned.
		return mSettings.getString(STORAGE, FileBrowse.SD_ROOT);
	}
	
	/**
	 * The key comes from the caller and shares the file with the fixed constants. Passing a string
	 * equal to one of them, such as "autoplay", reads and writes that same entry. An unknown key
	 * reads false.
	 */
	public boolean GetPermission(String sKey) {
		return mSettings.getBoolean(sKey, false);
	}
	
	public void SetPermission(String sKey, boolean bEnable) {
		// Any key string is accepted, so each distinct key becomes its own boolean entry in the
		// file.
		mEditor.putBoolean(sKey, bEnable);
		mEditor.commit();
	}
	
	public void SetDictionary(String sDict) {
		mEditor.putString(DICTIONARY, sDict);
		mEditor.commit();
	}
	
	public String GetDictionary() {
		// Falls back to the DEFAULTDICT constant when no dictionary has been chosen.
		return mSettings.getString(DICTIONARY, DEFAULTDICT);
	}
	
	public void SetTickTime(int nTime) {
		mEditor.putInt(TICKTIME, nTime);
		mEditor.commit();
	}
	
	public int GetTickTime() {
		// Reads 0 when SetTickTime has never run.
		return mSettings.getInt(TICKTIME, 0);
	}

    /**
     * Writes under the GETAUDIOFILE key; the matching getter reads true until this stores false.
     */
    public void SetDownloadAudio(boolean bEnable) {
        mEditor.putBoolean(GETAUDIOFILE, bEnable);
        mEditor.commit();
        
    }
    
    public boolean GetDownloadAudio() {
        return mSettings.getBoolean(GETAUDIOFILE, true);
    }

}
