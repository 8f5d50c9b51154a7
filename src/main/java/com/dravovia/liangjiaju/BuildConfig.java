package com.dravovia.liangjiaju;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
