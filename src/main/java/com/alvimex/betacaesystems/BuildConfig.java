package com.alvimex.betacaesystems;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
