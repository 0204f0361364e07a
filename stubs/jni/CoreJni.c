/*
 * Stand-in for the app's native library CoreJni, which can't be had here.
 * The real library hides the AdMob unit id; this one holds no id of its own and
 * returns the environment variable ADMOB_UNIT_ID (empty when unset).
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_velvoza_android_jni_JniInterface_getAdmobUnitID(JNIEnv *env, jclass cls)
{
	const char *id = getenv("ADMOB_UNIT_ID");

	return (*env)->NewStringUTF(env, id != NULL ? id : "");
}
