package com.melbevan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
