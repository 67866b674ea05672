/*
 * Reports internal and external storage device information as Dev_MountInfo.DevInfo values.
 */
package com.sp.ispeecher.Tools;

interface IDev {
    public Dev_MountInfo.DevInfo getInternalInfo();

    public Dev_MountInfo.DevInfo getExternalInfo();
}
//检索手机上存储设备的状态，和信息
