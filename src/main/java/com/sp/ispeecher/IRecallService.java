package com.sp.ispeecher;

import android.os.RemoteException;

/**
 * What RecallService's binder offers to the word list.
 */
public interface IRecallService {
	/**
	 * @return the loaded data, null while it loads
	 */
	public ServiceData GetAllData() throws RemoteException;

	/**
	 * Loads the data again, for the dictionary now set.
	 */
	public void ReloadData() throws RemoteException;

	/**
	 * Applies the speed and voice settings to the TTS.
	 */
	public void UpdateTTS() throws RemoteException;

	/**
	 * Removes the recall reminder.
	 */
	public void ClearNotify() throws RemoteException;
}
