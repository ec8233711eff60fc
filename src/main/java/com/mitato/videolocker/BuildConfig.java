package com.mitato.videolocker;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
