package com.sp.ispeecher.Tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.widget.Toast;

import com.sp.ispeecher.DataStore;
import com.sp.ispeecher.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.Character.UnicodeBlock;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

//JNI工具类
public class JTools {
	static {
	    // The native library must load before any native method in this class is called; if it
	    // fails to load, the class cannot be initialised.
	    System.loadLibrary("JTools");
	}
	
	//屏幕宽度
	public static int SCREEN_WIDTH = 0;
	//屏幕高度
	public static int SCREEN_HEIGHT = 0;
	//XML文件单词的标签
	public static String SWORD = "A";
	//XML文件音标的标签
	public static String SSPELL = "B";
	//XML文件中文含义的标签
	public static String STRANS = "C";

	/**
	 * 引用相关库的初始化
	 */
	public static native void Initial();
	
	/**
	 * 引用相关库释放
	 */
	public static native void Release();
	
	/**
	 * 清除掉当前查询的所有情况
	 */
	public static native void ClearDifficulty();
	
	
	/**
	 * 检查当前查询单词的难度
	 * @param word 单词
	 * @return 难度
	 */
	public static native int CheckDifficulty(String word);
	
	/**
	 * 获取当前查询单词的难度
	 * @param nIndex 索引
	 * @return 难度
	 */
	public static native int GetDifficulty(int nIndex);
	
	/**
	 * 设置单词的难度
	 */
	public static native void SetDifficulty(int nIndex, int difficulty);
	
	
	/**
	 * 获取当前查询的条目总数
	 * @return 当前查询的条目总数
	 */
	public static native int GetCount();

	/**
	 * 获取与当前查询单词最接近的条目
	 * @return 最接近的条目的索引
	 */
	public static native int GetNearest(String word);
	
	/**
	 * 获取与当前查询单词最接近的所需要的字母
	 * @return 当前查询接近的字母
	 */
	public static native String GetLetters();
	
	/**
	 * 获取与当前查询单词最接近查询的单词的分区
	 * @return 当前查询接近的分区数据
	 */
	public static native int[] GetGroups();
	
	/**
	 * 设置音频当前位置
	 * @return void
	 */
	public static native void SetAudioPos(int pos);
	
	/**
	 * 获取原单词
	 * @return 原单词
	 */
	public static native String GetWord();
	
	/**
	 * 获取当前条目的音标
	 * @return 当前条目的音标
	 */
	public static native String GetPhonetic();
	
	/**
	 * 获取当前条目的含义
	 * @return 当前条目的含义
	 */
	public static native String GetTrans();
	
	/**
	 * 获取当前条目音频的偏移
	 * @return 当前条目音频的偏移
	 */
	public static native int GetAudioOffset();
	
	/**
	 * 获取当前条目音频的长度
	 * @return 当前条目音频的长度
	 */
	public static native int GetAudioLength();
	
	/**
	 * 获取当前条目的句子
	 * @return 当前条目的句子
	 */
	public static native String GetSentence();
	
	/**
	 * 获取当前条目的句子翻译
	 * @return 当前条目的句子翻译
	 */
	public static native String GetSentenceTrans();
	
	/**
	 * 获取当前条目的句子数
	 * @return 当前条目的句子个数
	 */
	public static native int GetSentenceCount();
	
	/**
	 * 设置当前句子的位置
	 */
	public static native int SetSentencePosition(int position);
	
	/**
	 * 获取当前每一条句子的编号
	 * @return 取当前每一条句子的编号
	 */
	public static native String GetSentenceNums();
	
	
	/***********************************************以下为XML操作************************************************************************************************/
	
	/**
	 * 打开XML文件，将该文件的所有信息保存到内存中
	 * @param handle 需要处理XML的句柄
	 * @param path XML文件路径
	 */ 
	public static native void XML_Open(int handle, String path);
	
	/**
	 * 打开XML文件的内存
	 * @param handle 需要处理XML的句柄
	 * @param buffer XML文件的内存
	 */ 
	public static native void XML_OpenBuffer(int handle, byte[] buffer);
	
	/**
	 * 随机排序
	 * @param handle 需要处理XML的句柄
	 * @param path 保存文件放置的路径
	 */ 
	public static native void XML_RandomList(int handle, String path);
	
	/**
	 * 设置XML当前位置
	 * @param handle 需要处理XML的句柄
	 * @param position 当前文档的位置
	 */ 
	public static native void XML_SetPosition(int handle, int position);
	
	/**
	 * 检查单词是否存在
	 * @param handle 需要处理XML的句柄
	 * @param word 检查的单词
	 * @return 检查结果
	 */ 
	public static native int XML_CheckExist(int handle, String word);
	
	/**
	 * 获取当前XML文件的条目数
	 * @param handle 需要处理XML的句柄
	 * @return 获取XML文件的条目数
	 */ 
	public static native int XML_GetCount(int handle);
	
	/**
	 * 通过文件的内存，生成XML文件对应的信息
	 * @param buffer 文件的内存
	 */ 
	public static native void XML_SaveYoudao(byte[] buffer);

	/**
	 * 保存XML文件到磁盘
	 * @param handle 需要处理XML的句柄
	 */ 
	public static native void XML_Save(int handle);
	
	/**
	 * 保存XML到相应的空间
	 * @param handle 需要处理XML的句柄
	 * @param path 相应文件的路径
	 */ 
	public static native void XML_SaveFile(int handle, String path);
	

	/**
	 * 根据排序类型，对XML中所有元素进行排序
	 * @param handle 需要处理XML的句柄
	 * @param sortType 排序类型
	 */ 
	public static native void XML_SetSortType(int handle, int sortType);
	
	/**
	 * 删除指定的位置上所有内容
	 * @param handle 需要处理XML的句柄
	 * @param pos 需要删除的位置
	 */ 
	public static native void XML_DeleteItem(int handle, int pos);
	
	/**
	 * 获取当前条目的难度
	 * @param handle 需要处理XML的句柄
	 * @return 难度
	 */ 
	public static native int XML_GetDifficulty(int handle);
	
	/**
	 * 设置当前条目的难度
	 * @param handle 需要处理XML的句柄
	 * @param difficulty 难度
	 */ 
	public static native void XML_SetDifficulty(int handle, int difficulty);
	
	
	/**
	 * 获取当前条目的标记
	 * @param handle 需要处理XML的句柄
	 * @return 标记
	 */ 
	public static native int XML_GetMark(int handle);
	
	/**
	 * 设置当前条目的标记
	 * @param handle 需要处理XML的句柄
	 * @param mark 标记
	 */ 
	public static native void XML_SetMark(int handle, int mark);
	
	/**
	 * 向指定的位置插入数据
	 * @param handle 需要处理XML的句柄
	 * @param word 单词
	 * @param trans 中文意思
	 * @param phonetic 音标
	 */ 
	public static native int XML_InsertItem(int handle, String word, String trans, String phonetic, int difficulty, int date, int position);

	/**
	 * 添加数据
	 * @param handle 需要处理XML的句柄
	 * @param word 单词
	 * @param trans 中文意思
	 * @param phonetic 音标
	 */ 
	public static native int XML_AddItem(int handle, String word, String trans, String phonetic, int difficulty, int date);
	
	/**
	 * 释放当前空间
	 * @param handle 需要处理XML的句柄
	 */
	public static native void ReleaseDict(int handle);
	
	/**
	 * 获取当前条目的单词
	 * @param handle 需要处理XML的句柄
	 * @return 当前条目的单词
	 */
	public static native String XML_GetWord(int handle);

	/**
	 * 获取当前条目的音标
	 * @param handle 需要处理XML的句柄
	 * @return 当前条目的音标
	 */
	public static native String XML_GetPhonetic(int handle);
	
	/**
	 * 获取当前条目的含义
	 * @param handle 需要处理XML的句柄
	 * @return 当前条目的含义
	 */
	public static native String XML_GetTrans(int handle);
	
	/**
	 * 获取当前条目的收录时间
	 * @param handle 需要处理XML的句柄
	 * @return 当前条目的收录时间
	 */
	public static native int XML_GetDate(int handle);
	
	/**
	 * 获取一个相近的字母
	 * @return 字母
	 */
	public static native String XML_GetLetters(int handle);
	
	/**
	 * 获取当前条目的句子
	 * @param handle 需要处理XML的句柄
	 * @return 当前条目的句子
	 */
	public static native String XML_GetSentence(int handle);
	
	/**
	 * 获取分区数据
	 * @param handle 需要处理XML的句柄
	 * @return 分区数据
	 */
	public static native int[] XML_GetGroups(int handle);
	
	/*******************************解析文件，精确查询*****************************************************************************/
	
	/**
	 * 解析特定的文件
	 * @param buffer 文件的内存
	 * @return 是否解析成功
	 */
	public static native boolean ParseTXT(byte[] buffer);
	
	/**
	 * 设置查询单词信息的缓冲区
	 * @param ifo 词典信息(.ifo)
	 * @param idx 词典索引(.idx)
	 * @param dict 词典内容(.dict)
	 * @param adx 音频索引(.adx)
	 */
	public static native void SetBuffers(byte[] ifo, byte[] idx, byte[] dict, byte[] adx);
	
	/**
	 * 精确定位当前条目
	 * @param itemIndex 条目的索引
	 */
	public static native int SetPosition(int itemIndex);
	
	/***************************************************************************************************************************/
	
	/**
	 * 获取当前日期，格式为 年(两位)*10000 + 月(从0开始)*100 + 日
	 * @return 当前日期
	 */
	public static int GetCurrentDay()
	{
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR) % 100; //得到年
		int month = cal.get(Calendar.MONTH); //得到月，从0开始
		int day = cal.get(Calendar.DAY_OF_MONTH); //得到天
		// The month is zero-based, e.g. 15 March 2024 gives 24*10000 + 2*100 + 15 = 240215.
		return year * 10000 + month * 100 + day;
	}
	
	//将GetCurrentDay格式的日期转换为字符串
	public static String GetStringDate(int nDate){
		// Inverse of GetCurrentDay: 240215 gives "2024-3-15". The month gets 1 added back, no zero
		// padding is applied, and a "20" prefix is assumed for the year.
		int nYear = nDate / 10000;
		int nMonth = nDate % 10000 / 100 + 1;
		int nDay = nDate % 100;
		return "20" + nYear + "-" + nMonth + "-" + nDay;
	}
	
	/**
	 * 设置当前日期
	 * @param day 当前日期
	 */
	public static native void SetCurrentDay(int day);
	
	/**
	 * 获取当前的日期
	 * @return 当前的日期的字符串
	 */
	public static String GetCurrentDate()
	{
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR) % 100; //得到年
		int month = cal.get(Calendar.MONTH); //得到月，因为从0开始的，所以要加1
		int day = cal.get(Calendar.DAY_OF_MONTH); //得到天
		// This format uses a one-based month, unlike GetCurrentDay, e.g. "24.3.15".
		return year + "." + (month + 1) + "." + day;
	}
	
	/**
	 * 从文件InputStream中获取数据
	 * @param fileStream 文件的流
	 * @return 数据的内存
	 */
	public static byte[] GetRawBuffer(InputStream fileStream)
	{
		int nLength = 0;
		//记录所有的长度
	    try {
			// First pass only counts the bytes so the buffer can be sized exactly; the stream must
			// support reset() back to its start for the second pass.
			byte[] temp = new byte[1024];
			while (true)
			{
				int nRet = fileStream.read(temp);
				if (nRet == -1){
					break;
				}
				nLength += nRet;
			}
			byte[] buffer = new byte[nLength];
			
			fileStream.reset();
			
		    // A single read call may return fewer bytes than requested, so it reads until full.
		    new DataInputStream(fileStream).readFully(buffer);
		    fileStream.close();

		    return buffer;
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return null;
	}
	
	/**
	 * 从资源文件中获取数据，读取到内存中
	 * @param context 上下文环境
	 * @return 数据的内存
	 */
	public static byte[] GetRawBuffer(Context context, String sPath)
	{
		AssetManager am = context.getAssets();
		try {
			InputStream in = am.open(sPath);
			return GetRawBuffer(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 从资源文件中获取数据，读取到内存中
	 * @param context 上下文环境
	 * @param nFileID 资源文件的ID
	 * @return 数据的内存
	 */
	public static byte[] GetRawBuffer(Context context, int nFileID)
	{
		InputStream fileStream = context.getResources().openRawResource(nFileID);
		return GetRawBuffer(fileStream);
	}
	
	/**
	 * Maps a sign-extended byte back to 0..255, e.g. -1 gives 255.
	 */
	public static int GetUnsigned(int n){
		if (n < 0){
			return ((n + 256) % 256);
		}
		return n;
	}
	
	/**
	 * 数据转换，将一个BYTE的内存转换为一个INT的数据，直接将4个字节合成一个整数就行了
	 * @param source BYTE源
	 * @param offset 从头开始的BYTE的偏移量
	 * @return 返回转换后的整型数据
	 */
	public static int ConvertInt(byte[] source, int offset) {
		//判断Buffer边界问题
		if (offset + 3 >= source.length){
			return 0;
		}
		int s0 = GetUnsigned(source[offset + 3]);
		int s1 = GetUnsigned(source[offset + 2]);
		int s2 = GetUnsigned(source[offset + 1]);
		int s3 = GetUnsigned(source[offset]);
		return s0 + (s1 << 8) + (s2 << 16) + (s3 << 24);
	}
	
	/**
	 * 判断包名服务是否启动
	 * 
	 * @param context = 對象
	 * @param packageName = 包名
	 * @return true 已經啟用 或 false 未啟用
	 * */
    public static boolean isServiceStarted(Context context, String packageName) {
    	//默认参数，表示未启动
        boolean isStarted = false;                      
        try {
            ActivityManager activityManager =
            		(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        
            // Services beyond the first 1000 returned are not checked, so a service later in the
            // list is reported as not started.
            int nMaxServices = 1000;                           
            //获取最多1000个正在运行的服务
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager
                    .getRunningServices(nMaxServices);
            Iterator<ActivityManager.RunningServiceInfo> iterator = runningServices.iterator();
            while (iterator.hasNext())
            {
                ActivityManager.RunningServiceInfo amService = iterator.next();    
                
                //如果服务的包名相同，已表示服务已启动
                if (amService.service.getPackageName().compareTo(packageName) == 0){
                    isStarted = true;
                    break;
                }
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        return isStarted;
    }
    
    /** 
     * 检查应用程序是否安装
     */
    public static boolean checkAPP(Context context, String packageName) {   
        if (packageName == null || "".equals(packageName))   
            return false;   
        try {   
            // This flag also finds packages that were uninstalled but kept their data.
            context.getPackageManager().getApplicationInfo(packageName,   PackageManager.GET_UNINSTALLED_PACKAGES);                
            return true;   
        } catch (PackageManager.NameNotFoundException e) {   
            return false;   
        }   
    }   
    
    //获取应用的版本名
    public static String GetAppVersion(Context context)
    {
    	PackageManager packageManager = context.getPackageManager();
    	String versionName = null;
    	// getPackageName()是你当前类的包名
    	PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	return versionName;
    }
    
    //检查版本是否有更新，并记录当前版本
    public static boolean CheckVersionUpdate(Context context, DataStore store)
    {
    	boolean bUpdate = false;
		// The version name must parse as a float, e.g. "1.25" gives 12500. A name like "1.2.3", or
		// a null name, throws here.
		int nVersion = (int)(Float.parseFloat(GetAppVersion(context)) * 10000);
    	int nLastVersion = store.GetCurrentVersion();
    	if (nVersion > nLastVersion)
    	{
			Toast.makeText(context, R.string.tts_check, Toast.LENGTH_LONG).show();
			bUpdate = true;
    	}
		// The current version is stored even when no update is found, so the Toast shows only once
		// per increase.
		store.SetCurrentVersion(nVersion);
		return bUpdate;
    }

    //查询第一个字母（小写）
    public static char FindFirstChar(String str) {
        String findChar = str.toLowerCase();
        char a;
        for (int i = 0; i < findChar.length(); i++) {
            // Lowercasing first means the range 'a'..'z' also catches uppercase letters.
            // The result is 0 when the string has no ASCII letter.
            a = findChar.charAt(i);
            if (a >= 'a' && a <= 'z')
                return a;
        }
        return 0;
    }

    //判断一个字符是否是中文
    public static boolean isChinese(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        // General and full-width punctuation count as Chinese, so a string made only of such
        // punctuation also passes CheckAllChinese.
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                ub == UnicodeBlock.GENERAL_PUNCTUATION ||
                ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
            return true;
        return false;
    }

    //是否全是中文
    public static boolean CheckAllChinese(String name) {
        // An empty string returns true.
        boolean res = true;
        char[] cTemp = name.toCharArray();
        for (int i = 0; i < name.length(); i++) {
            if (!isChinese(cTemp[i])) {
                res = false;
                break;
            }
        }
        return res;
    }

    //判断字符是否为英文字符
    public static boolean IsLetter(char c) {
        if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))) {
            return true;
        }
        return false;
    }

    //判断字符是否为0-9
    public static boolean IsNumber(char c) {
        if ((c >= '0') && (c <= '9')) {
            return true;
        }
        return false;
    }
}
