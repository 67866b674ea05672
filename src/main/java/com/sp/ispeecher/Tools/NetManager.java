/*
 * Downloads files over HTTP into app storage and tracks them in two static lists: vDTask holds the
 * dictionary and voice-engine entries shown with progress, and mAudioTask queues pending
 * downloads. Download appends to the queue and, when idle, starts a DownloadTask thread. That
 * thread takes the queue head, probes the size, runs FileDownloadThread range readers and polls
 * them, posting state messages to the Handler built in the constructor. The Handler turns the
 * static byte counters into a percentage, updates the list entry, starts the next queued download
 * after a terminal state, then calls the callback and broadcasts the percentage. CheckServer can
 * switch the server root to an address read from a shared note.
 */
package com.sp.ispeecher.Tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sp.ispeecher.DataStore;
import com.sp.ispeecher.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetManager {
	
	private static String TAG = "iSpirit";
	public static final String PROGRESS_UPDATE = "progress_update"; 
	/**
	 * States carried in a message's arg1; COMPLETE, ERROR and EXCEPTION end a download and let the
	 * Handler start the next queued one.
	 */
	public static final int CONNECT=0;
	public static final int DOWNLOAD=1;
	public static final int COMPLETE=2;
	public static final int ERROR=3;
	public static final int EXCEPTION=4;
	/**
	 * Static and shared by every instance: the active DownloadTask writes them and the Handler
	 * reads them for the percentage, so only one download's numbers are held at a time.
	 */
	private static int downloadedSize = 0;
	private static int fileSize = 0;
	
	private static String NETROOT = "ispirit-server.example";
	private static String NETSYNC = "https://www.evernote.com/shard/s00/sh/SHARED_NOTE_ID";
	public static String TTS_DOWNLOAD_XUNFEI = "http://pan.baidu.com/share/link?shareid=SHARE_ID&uk=USER_ID";
	/**
	 * Built at class load, when mSyncIP is still null, so these start from NETROOT; NETROOT must
	 * stay declared above them, and UpdateURL rebuilds them after a switch.
	 */
	private static String NETDATAROOT = GetNetRoot() + "iSpirit/data/";
	private static String NETSTARDICT = GetNetRoot() + "iSpirit/data/stardict/";
	public static String LOCALSTARDICT = FileBrowse.SD_PATH + "stardict/";
	public static String LOCALSTARDICTIDX = LOCALSTARDICT + "stardict.idx";
	private static String LANGDATA = NETDATAROOT + "com.svox.langpack.zip";
	public static String CHINESEAUDIO = NETDATAROOT + "Chinese/";
	public static String NETAUDIODIR = "iSpirit/data/audio/English/";
	public static String AUDIODIR = "/sdcard/iSpirit/audio/.English/";
	public static String NETSTARDICTIDX = NETSTARDICT + "stardict.idx";
	/**
	 * vDTask entries are addressed by index: 0 is the default dictionary from InitArray and 1 the
	 * voice-engine pack while SetEngineLink has it enabled. mAudioTask is the pending queue, whose
	 * head each DownloadTask removes as it starts.
	 */
	public static List<WebTask> vDTask=new ArrayList<WebTask>();
	public static List<WebTask> mAudioTask=Collections.synchronizedList(new ArrayList<WebTask>());
	
	private static int TASK_DEFAULT = 0;
	public static int TASK_VOICEENGINE = 1;
	
	private static String mSyncIP = null;
	
	public String mLocalFile;
	/**
	 * Index in vDTask of the entry whose progress the Handler updates.
	 */
	private int mID = 0;
	private boolean mRunning = false;
	public boolean mLanguage = false;
	public boolean mGetChinese = false;
	
	private Handler mHandler = null;
	private DownloadTask mThread = null;
	private Context mContext = null;

	int[] InitArray = new int[] { TASK_DEFAULT, TASK_VOICEENGINE };
	
	public static interface DownloadCB
	{
		void Update(int nPos, int nState);
	};
	private DownloadCB mDownload;
	
	public NetManager(Context context, DownloadCB cb) {
		mContext = context;
		mDownload = cb;
		// Handler() binds to the calling thread's Looper, so the instance must be constructed on a
		// thread that has one; messages from worker threads are handled there.
		mHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg)
    		{
    			// Percentage from the static counters, e.g. 250 of 1000 bytes gives 25; with
    			// fileSize 0 the double division yields NaN or infinity instead of throwing.
    			int nPos = Double.valueOf((downloadedSize*1.0)/fileSize*100).intValue();
    			// what is 0 only for list downloads; file-type downloads send 1 and leave vDTask
    			// untouched.
    			if (msg != null && msg.what == 0 && mID < vDTask.size()) {
    				WebTask info = vDTask.get(mID);
    				info.nProgress = nPos;
    			}
    			if (msg.arg1 == NetManager.COMPLETE ||
    					msg.arg1 == NetManager.ERROR ||
    					msg.arg1 == NetManager.EXCEPTION) {
    				mRunning = false;
    				// Next queued download; its DownloadTask removes this head entry itself when
    				// it runs. It is always started as a file-type task.
    				if (mAudioTask.size() > 0) {
    					WebTask task = mAudioTask.get(0);
    					mRunning = true;
						mThread = new DownloadTask(task.sWebAddress, 1, task.sFile, mHandler, mID);
						mThread.SetGetFileType();
						mThread.setName("NetManager:DownloadThread");
		                mThread.start();
    				}
    			}
    			if (mDownload != null)
    				mDownload.Update(nPos, msg.arg1);
    			Intent intent = new Intent(PROGRESS_UPDATE);
    			intent.putExtra(PROGRESS_UPDATE, nPos);
    			if (mContext != null)
    				mContext.sendBroadcast(intent);
    		}
    	};
	}
	
	/**
	 * Returns false when there is no active network or it reports unavailable.
	 */
	public boolean CheckInternet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    	if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
    		return false;
    	}
    	
    	return true;
	}
	
	/**
	 * Adds the default dictionary as a new entry, expected at index 0; call it once and before
	 * SetEngineLink so the voice-engine entry lands at index 1. The entry is marked loaded only
	 * when the stored dictionary is the default.
	 */
	public void InitArray(Context context, DataStore ds)
	{
    	WebTask init = new WebTask();
    	init.sDetails = "Default Dictionary";
    	init.nProgress = 0;
    	init.sFile = DataStore.DEFAULTDICT;
    	init.nID = 0;
    	init.bEnable = true;
    	init.bRunning = false;
    	init.bExist = true;
    	init.bPermission = true;
    	if (ds.GetDictionary().equals(DataStore.DEFAULTDICT)) {
    		init.bLoaded = true;
    	} else {
    		init.bLoaded = false;
    	}
    	vDTask.add(init);
	}
	
	/**
	 * Queues the download and starts a worker only when none is running; otherwise the Handler
	 * starts it after the current one ends. bGetChinese selects the file type, so the list entry
	 * is not updated.
	 */
	public void Download(String sUrl, String sFile, boolean bGetChinese) {
		File file = new File(FileBrowse.SD_PATH);
		mLocalFile = sFile;
		if (!file.exists()) {
			file.mkdirs();
		}
		
		WebTask task = new WebTask();
		task.sFile = sFile;
		task.sWebAddress = sUrl;
		mAudioTask.add(task);
		
		if (!mRunning) {
			mRunning = true;
			mThread = new DownloadTask(sUrl, 1, sFile, mHandler, mID);
			if (bGetChinese) mThread.SetGetFileType();
			mThread.setName("NetManager:DownloadThread");
            mThread.start();
		}
	}
	
	/**
	 * Returns the last path segment without its extension, e.g. .../stardict/oxford.zip gives
	 * oxford. The slash must lie at or past the current root's length, so a file directly under
	 * the root, whose slash is the root's last character, gives an empty name; a leading dot is
	 * kept because only n > 0 strips.
	 */
	public static String GetName(String sUrl) {
		String sIP = GetNetRoot();
		String sFile = "";
    	int n = sUrl.lastIndexOf("/");
    	if (n >= sIP.length()) {
    		sFile = sUrl.substring(n+1);
    		n = sFile.lastIndexOf(".");
    		if (n > 0) 
    			sFile = sFile.substring(0, n);
    	}
    	return sFile;
	}
	
	/**
	 * Chinese audio goes to a folder named by the name's first character with the audio suffix
	 * added, e.g. apple goes under .../a/; other files go to SD_PATH without extension. An empty
	 * name downloads nothing.
	 */
	public void Download(String sUrl, boolean bGetChinese) {
		String sFile = GetName(sUrl);
		if (sFile.length() > 0) {
			if (bGetChinese) {
				String sPath = FileBrowse.AUDIO_PATH_WORD + sFile.charAt(0) + "/";
				File file = new File(sPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				sFile = sPath + sFile + FileBrowse.MPSUFFIX;
			} else {
				sFile = FileBrowse.SD_PATH + sFile;
			}
			Download(sUrl, sFile, bGetChinese);
		}
	}
	
	static List<WebTask> GetList() {
		return vDTask;
	}
	
	/**
	 * Inserts the voice-engine entry at index 1 on enable and removes it on disable, with
	 * mLanguage preventing a double insert or remove. Index 1 needs the default entry already
	 * present, or add throws IndexOutOfBoundsException.
	 */
	public void SetEngineLink(Context context, boolean bEnable)
	{
		WebTask task;
		if (bEnable) {
			if (!mLanguage)
			{
				task = new WebTask();
				task.nID = 1;
				task.sDetails = context.getString(R.string.langtitle);
				task.sFile = "com.svox.langpack";
				task.bLoaded = false;
				task.bEnable = false;
				task.bRunning = false;
				task.bExist = false;
				task.bPermission = true;
				vDTask.add(TASK_VOICEENGINE, task);
				mLanguage = true;
			}
		} else { 
			if (mLanguage)
			{
				vDTask.remove(TASK_VOICEENGINE);
				mLanguage = false;
			}
		}
		mLanguage = bEnable;
	}
	
	/**
	 * Needs the voice-engine entry at index 1; points mID at it so the Handler reports the pack's
	 * progress there.
	 */
	public void GetLangdata()
	{
		WebTask task = vDTask.get(TASK_VOICEENGINE);
		task.bExist = false;
		task.bRunning = true;
		task.bPermission = true;
		mID = task.nID;
		Download(LANGDATA, false);
	}
	
	public void RemoveLangTask()
	{
		vDTask.remove(TASK_VOICEENGINE);
	}
	
	/**
	 * Requires a started download, since mThread is null until Download first runs.
	 */
	public void ForceStop()
	{
		mRunning = false;
		mThread.ForceStop();
	}
	
	public void GetStardictIndex()
	{
		Download(NETSTARDICTIDX, false);
	}
	
	/**
	 * Fetches the entry's name plus .zip from the stardict folder; the worker rewrites sFile to
	 * the name parsed back from that URL, which is the same name.
	 */
	public void GetStardict(int nPos)
	{
		String sNet;
		WebTask task = vDTask.get(nPos);
		mID = nPos;
		sNet = NETSTARDICT + task.sFile + ".zip";
		Download(sNet, false);
		task.bRunning = true;
	}
	
	/**
	 * Marks the entry at mID as present and idle; the Handler itself only resets mRunning.
	 */
	public void DownloadComplete()
	{
		WebTask task = vDTask.get(mID);
		task.bExist = true;
		task.bRunning = false;
		mRunning = false;
	}
	
	public boolean IsRunning()
	{
		return mRunning;
	}
	
	/**
	 * Blocks on a network fetch, so call it off the UI thread. Lines are joined without separators
	 * before parsing.
	 */
	public static String getSyncIP() throws IOException{
		URL url = new URL(NETSYNC);
		BufferedReader bis = null;
		InputStream  ins = null;
		try {
			URLConnection con = url.openConnection();
			ins = con.getInputStream();
			bis = new BufferedReader(new InputStreamReader(ins));
			StringBuffer wanPacket = new StringBuffer();
			for (String str = null; (str = bis.readLine()) != null;) 
				wanPacket.append(str);
			String sResponse = wanPacket.toString();
			return GetIP(sResponse);
		} finally {
			if (ins != null)
				ins.close();
		}

	}
	
	/**
	 * Returns the text between the marker and the next semicolon, untrimmed, e.g. "iSpirit
	 * IP:host;" gives host; null when either is missing.
	 */
	private static String GetIP(String text)
	{
		String key = "iSpirit IP:";
		String ip;
		int n = text.indexOf(key);
		if (n != -1) {
			String s1 = text.substring(n+key.length());
			n = s1.indexOf(";");
			if (n != -1) {
				ip = s1.substring(0, n);
				return ip;
			}
		}
		
		return null;
	}
	
	/**
	 * Rebuilds the derived URLs from the current root; NETAUDIODIR and AUDIODIR are not derived
	 * and stay as set.
	 */
	private void UpdateURL()
	{
		String sIP = GetNetRoot();
		NETDATAROOT = sIP + "iSpirit/data/";
		NETSTARDICT = sIP + "iSpirit/data/stardict/";
		LANGDATA = NETDATAROOT + "com.svox.langpack.zip";
		CHINESEAUDIO = NETDATAROOT + "Chinese/";
		NETSTARDICTIDX = NETSTARDICT + "stardict.idx";
	}
	
	/**
	 * Prefers a known sync address, probed for up to 30 s, rebuilding URLs when reachable and
	 * forgetting it when not. Otherwise the default host gets a 3 s probe, and failing that the
	 * address is fetched and the method recurses once, landing in the first branch. Blocks, so run
	 * it off the UI thread.
	 */
	public boolean CheckServer()
	{
		try {
			if (mSyncIP != null) {
				if (InetAddress.getByName(mSyncIP).isReachable(30000))
					UpdateURL();
				else {
					mSyncIP = null;
					return false;
				}
			} else if (InetAddress.getByName(NETROOT).isReachable(3000)){
				return true;
			} else {
				mSyncIP = getSyncIP();
				return mSyncIP != null ? CheckServer() : false;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public static String GetNetRoot()
	{
		return mSyncIP != null ? "http://" + mSyncIP + "/" : "http://" + NETROOT + "/";
	}
	
	/**
	 * Reads the inclusive byte range start..end with an HTTP Range header and writes it at the
	 * same offsets of a shared file, so several readers can fill one file.
	 */
	public static class FileDownloadThread extends Thread {
		private static final int BUFFER_SIZE=1024;
		
		private int startPosition;
		private int curPosition;
		private int endPosition;
		private File file;
		private URL url; 
		private volatile boolean finished = false;
		private volatile int downloadSize = 0;
		private volatile boolean bForceStop = false;
		private volatile boolean bException = false;
		
		public FileDownloadThread(URL url, File file, int startPosition, int endPosition) {
			this.url = url;
			this.file = file;
			this.startPosition = startPosition;
			this.curPosition = startPosition;
			this.endPosition = endPosition;
		}
		
		public void ForceStop()
		{
			bForceStop = true;
		}
		
		@Override
		public void run() {
			Log.d(TAG,"FileDownloadThread run");
			
			byte[] buf = new byte[BUFFER_SIZE];
			URLConnection con = null;
			
			try {
				con = url.openConnection();
				con.setAllowUserInteraction(true);
				//设置当前线程下载的起点，终点
				con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
				//使用java中的RandomAccessFile 对文件进行随机读写操作
				BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
				RandomAccessFile fos = new RandomAccessFile(file, "rw");
				//设置开始写文件的位置
				fos.seek(startPosition);
				Log.d(TAG, "Create BufferedInputStream");
				while (curPosition < endPosition && !bForceStop) {
					int len = bis.read(buf, 0, BUFFER_SIZE);
					if (len == -1) 
						break;
					fos.write(buf, 0, len);
					curPosition = curPosition + len;
					// Counts only bytes up to endPosition, e.g. range 0..99 read as 50 then 50:
					// curPosition reaches 100, so the second read counts 50 - 1 + 1 = 50, total
					// 100.
					if (curPosition > endPosition) {
						downloadSize += len - (curPosition - endPosition) + 1;
					} else {
						downloadSize += len;
					}
					
					// A stop deletes the whole shared file, not just this range.
					if (bForceStop && file.exists())
						file.delete();
				}
				
				bis.close();
				fos.close();
			} catch (IOException e) {
				Log.d(TAG, "Resource does not exist on server");
				bException = true;
			}
			
			// Set on normal end and after an IOException, so the poller stops waiting; bException
			// tells the two apart.
			finished = true;
			Log.d(TAG, "FileDownloadThread complete");
		}
		public boolean isFinished() {
			return finished;
		}
		
		public boolean isException() {
			return bException;
		}
		
		//获取已下载的文件大小
		public int getDownloadSize() {
			return downloadSize;
		}
	};
	
	/**
	 * Probes the size, splits it among threadNum readers and polls them every 500 ms, reporting
	 * state through the Handler; callers in this class pass one reader.
	 */
	public static class DownloadTask extends Thread {
		private FileDownloadThread[] fds;
		private int downloadSizeMore;
		private int blockSize;
		private String urlStr;
		private String threadNo;
		private boolean mGetFile = false;
		private int threadNum=5;
		private Handler handler;
		private String fileName;
		private int nState = 0;
		private int nMsg = 0;
		private int nID = 0;
		private volatile boolean bForceStop = false;
		private boolean bException = false;
		
		public DownloadTask(String urlStr, int threadNum, String fileName, Handler h, int ID) {
			this.urlStr=urlStr;
			this.threadNum=threadNum;
			this.fileName=fileName;
			this.handler = h;
			this.nID = ID;
		}
		
		public void SetGetFileType()
		{
			mGetFile = true;
		}
		
		/**
		 * fds exists only once run has begun, so this is meant for a started task.
		 */
		public void ForceStop()
		{
			bForceStop = true;
			for (int i=0; i<threadNum; i++)
			{
				if (fds[i] != null)
					fds[i].ForceStop();
			}
		}
		
		@Override
		public void run() {
			Log.d(TAG, "DownloadTask run");
			File file = null;
			// Drops the queue head, which is this task's entry when started from Download or the
			// Handler.
			if (mAudioTask.size() > 0)
				mAudioTask.remove(0);
			
			if (mGetFile)
				nMsg = 1;
			
			fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(urlStr);
				// JVM-wide properties, so they affect every later connection in the process.
				System.setProperty("sun.net.client.defaultConnectTimeout", "3000");
				System.setProperty("sun.net.client.defaultReadTimeout", "3000");
				URLConnection conn = url.openConnection();
				fileSize = conn.getContentLength();
				// The probe needs only the headers; its connection is closed.
				if (conn instanceof HttpURLConnection)
					((HttpURLConnection) conn).disconnect();
				Log.d(TAG,"fileSize = "+fileSize);
				
				if (fileSize == -1) {
					nState = NetManager.ERROR;
					SendMessage();
					return;
				}
				
				File temp = new File(fileName);
				// A file already present with the exact size is reported complete without
				// downloading.
				if (temp.exists() && temp.length() == fileSize) {
					nState = NetManager.COMPLETE;
					SendMessage();
					return;
				}
				
				WebTask download = null;
				if (!mGetFile) {
					download = vDTask.get(nID);
					if (download != null) {
						download.nFilesize = fileSize;
						download.nProgress = 0;
						download.sWebAddress = urlStr;
						download.sFile = GetName(urlStr);
						download.nID = nID;
					}
				}
			
				// With one reader and 1000 bytes: block 1000, remainder 0, one range 0..999. The
				// remainder seeds downloadedSize in the poll loop.
				blockSize = fileSize / threadNum;
				downloadSizeMore = fileSize % threadNum;
				file = new File(fileName);
				
				for (int i=0; i<threadNum; i++) {
					FileDownloadThread fdt = new FileDownloadThread(url, file, 
							blockSize * i, (i+1) * blockSize -1);
					fdt.setName("FileDownloadThread:Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}
			
				boolean finished = false;
				nState = NetManager.DOWNLOAD;
				while (!finished) {
					
					downloadedSize = downloadSizeMore;
					finished = true;
					//当前所有线程下载总量
					for (int i = 0; i < fds.length; i++) {
						// Read before the size, so that a part seen finished is counted whole.
						if (!fds[i].isFinished()) {
							finished = false;
						}
						int nSize = fds[i].getDownloadSize();
						downloadedSize += nSize;
						
						if (fds[i].isException())
							bException = true;
						
						// Checked inside the loop, so completion returns as soon as the running
						// sum reaches fileSize.
						if (downloadedSize >= fileSize) {
							nState = NetManager.COMPLETE;
							SendMessage();
							Log.d(TAG, "Download Finish");
							return; 
						}
					}
					
					// A stop is reported as COMPLETE so the Handler moves on to the next queued
					// download; the list entry is reset to not present.
					if (bForceStop) {
						nState = NetManager.COMPLETE;
						if (download != null) {
							download.bExist = false;
							download.bRunning = false;
							download.nProgress = 0;
						}
						SendMessage();
						Log.d(TAG, "Download pause");
						return;
					}
					
					SendMessage();
					Thread.sleep(500);
				}
				// Every part ended before the whole file arrived: the server closed early.
				bException = true;
			} catch (Exception e)
			{
				bException = true;
				Log.d(TAG, "" + e);
			}
			
			if (bException)
			{
				if (file != null && file.exists())
					file.delete();
				nState = NetManager.EXCEPTION;
				SendMessage();
			}
			
			Log.d(TAG, "Download Finish");
		}
		
		/**
		 * what carries nMsg, 0 for list downloads and 1 for file type; arg1 carries the state.
		 */
		private void SendMessage()
		{
			Message msg = new Message();
			msg.what = nMsg; 
			msg.arg1 = nState;
			handler.sendMessage(msg); 
		}
	};
	
}
