/*
 * Stand-in for the native library "native-clientportal-lib" that the customer-portal sign-in
 * library (com.zoho.accounts.clientframework.CryptoUtil) loads with System.loadLibrary. The real
 * library cannot be had; this one implements the one native method CryptoUtil declares,
 * getkey(), and hands out a key of this project's own: 32 bytes, an AES-256 key for
 * CryptoUtil.encryptWithAES. app/pom.xml builds it with the machine's gcc into
 * app/target/native/libnative-clientportal-lib.so.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_zoho_accounts_clientframework_CryptoUtil_getkey(JNIEnv *env, jclass cls)
{
    (void) cls;
    return (*env)->NewStringUTF(env, "standin-portal-key-0f3a9c51e7d2b");
}
