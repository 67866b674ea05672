/*
 * Gives screens one object for word-list work by forwarding reads, edits, marks, sorting and
 * saving to an XmlManager, and keeps its own per-date counts of entries. UpdateDates and
 * RemoveDates keep a list of DateCount entries; DateStatistics copies that list into the arrays
 * returned by GetFavorDate and GetDateGroups. Those two getters return null until DateStatistics
 * has run and do not change until it runs again. Offsets and lengths by position come from a
 * separate AdxManager.
 */
package com.sp.ispeecher;

import android.content.Context;

import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.Tools.AdxManager;
import com.sp.ispeecher.Tools.JTools;

import java.util.ArrayList;
import java.util.List;

//打开词库文件
public class WordsReader{

	private XmlManager mXML;
	/**
	 * Set only by OpenFile; GetCount asks XmlManager again instead of reading this.
	 */
	private int mCount = 0;
	private static final int MAX = 26;
	/**
	 * One counter per letter A to Z, raised by UpdateLetters.
	 */
	private int[] mGroups = new int[MAX];
	private List<DateCount> mFavorDates = null;

	private Context mContext = null;
	private String[] mHeaderStr;
	private String[] mFavorStr;//统计日期
	private int[] mDateGroups;//日期数据
	public final static int NONE = 0;
	public final static int WORD = 1;
	public final static int DATE = 2;
	private AdxManager mAdxManager = null;

	public class DateCount {
		int nDate;
		String sDate;
		int nCount;
	}
	
	public WordsReader(Context context){
		mFavorDates = new ArrayList<DateCount>();
		mXML = new XmlManager(context);
		mContext = context;
		mAdxManager = new AdxManager(context);
	}

	public void OpenFile(int type, String sFile){
		
		// The type also becomes XmlManager's id, which every later forwarded call uses.
		mXML.Read(type, sFile);

		mCount = mXML.GetCount();

	}
	
	public void OpenFile(int type, byte buffer[]){
		
		mXML.Read(type, buffer);

		mCount = mXML.GetCount();

	}
	
	//读取第几个单词
	public Word GetWord(int pos){
		return mXML.GetWord(pos);
	}
	
	//设置标记
	public void SetMark(int Mark){
		mXML.SetMark(Mark);
	}
	
	public void RandomList(String filename){
		mXML.RandomList(filename);
	}
	
	public int GetCount(){
		return mXML.GetCount();
	}
	
	public void Save(){
		mXML.Save();
	}
	
	//删除指定位置的条目
	public void DeleteItem(int pos){
		mXML.DeleteItem(pos);
	}
	
	public int AddItem(Word word){
		return mXML.AddItem(word);
	}
	
	public void InsertItem(Word word, int pos){
		mXML.InsertItem(word, pos);
	}
	
	//检验是否存在
	public int CheckExist(String str){
		return mXML.CheckExist(str);
	}
	
	public void SetDifficulty(int pos, int val){
		mXML.SetDifficulty(pos,val);
	}
	
	public int[] GetGroups(){
		return mXML.GetGroups();
	}
	
	public String[] GetLetters(){
		return mXML.GetLetters();
	}
	
	public void SetSortType(int type){
		mXML.SetSortType(type);
	}
	
	public int[] GetDateGroups(){
		return mDateGroups;
	}
	
	public String[] GetFavorDate(){
		return mFavorStr;
	}
	
	/**按首字母统计单词数*/
	void UpdateLetters(String str){
		int i;
		char ch;
		// The word must be non-empty and start with a Latin letter: "apple" gives 'A' and slot 0,
		// while an empty string or a first character outside A to Z throws.
		ch = str.toUpperCase().charAt(0);

		i = ch-'A';
		mGroups[i]++;
	}
	
	/**设置日期*/
	public void UpdateDates(int date){
		// Only the last entry is compared, so equal dates are merged only when they arrive one
		// after another; dates 5, 5, 6, 5 give entries 5:2, 6:1, 5:1.
		int n = mFavorDates.size();
		if(n>0){
			DateCount fc = mFavorDates.get(mFavorDates.size()-1);
			if(fc.nDate==date){
				fc.nCount++;
			}else{
				fc = new DateCount();
				fc.nDate = date;
				fc.sDate = JTools.GetStringDate(date);
				fc.nCount = 1;
				mFavorDates.add(fc);
			}
		}else{
			DateCount fc = new DateCount();
			fc.nDate = date;
			fc.sDate = JTools.GetStringDate(date);
			fc.nCount = 1;
			mFavorDates.add(fc);
		}
	}
	
	public void RemoveDates(int date){
		DateCount fc;
		int i;
		int n = mFavorDates.size();
		
		// Each entry with the date is decremented until one reaches zero, which is removed before
		// returning; with 5:2, 6:1, 5:1, removing 5 leaves 5:1, 6:1.
		for(i=0;i<n;i++){
			fc = mFavorDates.get(i);
			if(fc.nDate==date){
				fc.nCount--;
				if(fc.nCount==0){
					mFavorDates.remove(fc);
					return;
				}
			}
		}
	}
	
	public void DateStatistics(){
		
		int i;
		int n = mFavorDates.size();
		mFavorStr = new String[n];
		mDateGroups = new int[n];
		DateCount fc;
		for(i=0;i<n;i++){
			fc = mFavorDates.get(i);
			// The label is rebuilt from nDate rather than taken from the stored sDate.
			mFavorStr[i] = JTools.GetStringDate(fc.nDate);
			mDateGroups[i] = fc.nCount;
		}
	}

	/**
	 * Answered by AdxManager, independent of the open word list.
	 */
	public int GetAdxOffset(int pos){
		return mAdxManager.GetOffset(pos);
	}
	
	public int GetAdxLength(int pos){
		return mAdxManager.GetLength(pos);
	}
	
}
