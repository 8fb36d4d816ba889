package com.igaworks.v2.core;

/**
 * BuildInfo has configuration of current build
 */
public final class BuildInfo {
	public static final String PACKAGE_NAME = "com.igaworks.v2.core";
	public static final boolean DEBUG = false;
	public static final String BUILD_TYPE = "release";
}
