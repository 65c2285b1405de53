package com.mirolia.moai;

public class Moai {

	// Held by every call into the native host, so that no two threads are in it at once.
	public static final Object sAkuLock = new Object();
}
