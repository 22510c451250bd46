/*
 * Tells the platform from os.name, which is read once at class load and lowercased with
 * Locale.ROOT, so "Mac OS X" matches "mac". It tells a 64-bit architecture from os.arch.
 */
package com.st.stellar.wizard.engine.utils;

import java.util.Locale;

/**
 * Facts about the running system.
 */
public final class OsUtils {

	private static final String OS = System.getProperty("os.name").toLowerCase(Locale.ROOT);

	private OsUtils() {
	}

	public static boolean isMac() {
		return OS.startsWith("mac");
	}

	public static boolean isLinux() {
		return OS.startsWith("linux");
	}

	public static boolean is64() {
		return System.getProperty("os.arch").contains("64");
	}
}
