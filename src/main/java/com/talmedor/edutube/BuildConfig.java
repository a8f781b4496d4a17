package com.talmedor.edutube;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
