package com.privadex.chinese;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
