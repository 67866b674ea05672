/*
 * Maps word-list operations onto JTools XML_ functions, passing mID to each one to choose the
 * list. Read sets mID to the list type (one of the XML_ constants) and opens a file or a byte
 * buffer under it. Reading a word and setting its difficulty use a cursor: XML_SetPosition is
 * called first, and the following getters or setter act on that entry.
 */
package com.sp.ispeecher;

import android.content.Context;

import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.Tools.JTools;

public class XmlManager {
    private static final String TAG = "iSpirit";
    public Context mContext;

	public final static int XML_FAVOR = 0;
	public final static int XML_RECALL = 1;
	public final static int XML_SENTENCE = 2;
	public final static int XML_RANDOM = 3;
	public final static int XML_WORDLIST = 4;
	public final static int XML_YOUDAO = 5;
	/**
	 * Id passed to every JTools call; 0 (the same as XML_FAVOR) until Read sets it.
	 */
	public int mID = 0;

    public XmlManager(Context context){
    	mContext = context;
    }
    
    public void Save(){
    	JTools.XML_Save(mID);
    }
    
    public int GetCount(){
        return JTools.XML_GetCount(mID);
    }
    
    public Word GetWord(int nPos){
    	Word word = new Word();
    	
    	// The position must be set before the getters below, which all read the entry under the
    	// cursor.
    	JTools.XML_SetPosition(mID,nPos);
    	word.mWord = JTools.XML_GetWord(mID);
    	
    	// A null word text means no entry at nPos, so the whole result is null rather than a
    	// half-filled Word.
    	if(word.mWord==null){ 
    		word = null;
    	}else{
    		word.mTrans = JTools.XML_GetTrans(mID);					
        	word.mPhonetic = JTools.XML_GetPhonetic(mID);
        	word.mDifficulty = JTools.XML_GetDifficulty(mID);
        	word.mDate = JTools.XML_GetDate(mID);
        	word.mSentence = JTools.XML_GetSentence(mID);
        	// The Word's id is its position in the list, not this manager's list id.
        	word.mID = nPos;
        	word.mMark = JTools.XML_GetMark(mID);
    	}
    	
        return word;
    }
    
    public void RandomList(String filename){
    	JTools.XML_RandomList(mID,filename);
    }
    
    public void Read(int type,  byte buffer[]){
    	
    	// The type doubles as the id, so opening another type on the same manager moves every
    	// later call to that list.
    	mID = type;
    	JTools.XML_OpenBuffer(mID,buffer);
    }
    
    public void Read(int type, String sFile){
    	mID  = type;
    	JTools.XML_Open(mID,sFile);
    }

    public int AddItem(Word word){
    	// Only word, translation, phonetic, difficulty and date are passed; the sentence and mark
    	// are not, and JTools' result is returned as is.
    	return JTools.XML_AddItem(mID,word.mWord, word.mTrans, word.mPhonetic, 
    			                  word.mDifficulty, word.mDate);    	
    }
    
    public void InsertItem(Word word, int nPos){
    	JTools.XML_InsertItem(mID,word.mWord, word.mTrans, word.mPhonetic, 
                word.mDifficulty, word.mDate, nPos);
    }
    
    public int CheckExist(String str){
    	return JTools.XML_CheckExist(mID,str);
    }
    
    public void SetDifficulty(int nPos, int nDifficulty){
    	// Moves the shared cursor, so the difficulty lands on the entry at nPos.
    	JTools.XML_SetPosition(mID,nPos);
    	JTools.XML_SetDifficulty(mID,nDifficulty);
    }
    
    public void DeleteItem(int nPos){
    	JTools.XML_DeleteItem(mID,nPos);
    }
    
    public int[] GetGroups(){
    	return JTools.XML_GetGroups(mID);
    }
    
    public String[] GetLetters(){
    	String sLetters = JTools.XML_GetLetters(mID);
    	
    	// Each character becomes its own string; "ABD" gives {"A", "B", "D"}, and a null from
    	// JTools throws here.
    	int n = sLetters.length();
    	String [] Letters = new String[n];
    	
    	for(int i=0;i<n;i++){
    		Letters[i] = sLetters.charAt(i)+"";
    	}
    	
    	return Letters;
    }
    
    public void SetMark(int Mark){
    	JTools.XML_SetMark(mID,Mark);
    }
    
    public void SetSortType(int nType){
    	JTools.XML_SetSortType(mID,nType);
    }
    
}
