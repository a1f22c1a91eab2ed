package org.cocos2dx.redshoot;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
