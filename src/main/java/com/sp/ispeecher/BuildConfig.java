package com.sp.ispeecher;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
