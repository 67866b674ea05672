/*
 * Gathers strings looked up from resource ids into a growing list and returns them in insertion
 * order as a String array; Clear empties the list so it can be reused.
 */
package com.sp.ispeecher.Tools;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class DynamicArray {

	private Context mContext;
	private List<Object> mObjects= new ArrayList<Object>();
	private Resources mRes;
	
	// init context and resources
	public DynamicArray(Context context) {
		mContext = context;
		mRes = mContext.getResources();
	}
	
	public void InsertStringID(int[] id){
		for (int i = 0; i < id.length; i++) {
			mObjects.add(mRes.getString(id[i]));
		}
	}

	void InsertStringID(int id){
		mObjects.add(mRes.getString(id));
	}
	
	public void Clear() {
		mObjects.clear();
	}

	/**
	 * Builds a new array on each call, so later inserts do not change arrays that were already
	 * returned.
	 */
	public String[] GetArray() {
		String[] strArray = new String[mObjects.size()];
		for (int i = 0; i < mObjects.size(); i++) {
			strArray[i] = mObjects.get(i).toString();
		}
		return strArray;
	}
}
