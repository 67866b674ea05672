package com.sp.ispeecher.Tools;

/**
 * Storage devices of the phone, as IDev names them.
 */
public class Dev_MountInfo {
	/**
	 * One storage device.
	 */
	public static class DevInfo {
	}
}
