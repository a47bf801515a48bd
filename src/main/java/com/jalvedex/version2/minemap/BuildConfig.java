package com.jalvedex.version2.minemap;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
