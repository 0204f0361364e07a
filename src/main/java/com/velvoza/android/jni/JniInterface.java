/*
 * Exposes one static method whose string result comes from native code.
 */
package com.velvoza.android.jni;

public class JniInterface 
{
	/**
	 * Throws UnsatisfiedLinkError unless a loaded native library implements it.
	 */
	public static native String getAdmobUnitID();
}
