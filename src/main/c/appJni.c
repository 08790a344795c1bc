/* appJni: the native side of com.weltaria.common.UserAppEnv.jniCall.
 * "0" returns UserAppEnv.appContext (the UserApp), "3" returns the ENCODE_DATA encoding of its
 * argument (EncryptUtil.DBT_DynamicEncrypt), "1" (native start-up call) has no effect. */
#include <jni.h>
#include <string.h>
#include "com_weltaria_common_UserAppEnv.h"

JNIEXPORT jobject JNICALL
Java_com_weltaria_common_UserAppEnv_jniCall(JNIEnv *env, jobject self, jstring name, jobject param) {
  jobject result = NULL;
  const char *n = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
  if (n == NULL) return NULL;
  if (strcmp(n, "0") == 0) {
    /* the class of self: the copy loaded by the caller's class loader */
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetStaticFieldID(env, cls, "appContext", "Landroid/content/Context;");
    result = fid ? (*env)->GetStaticObjectField(env, cls, fid) : NULL;
  } else if (strcmp(n, "3") == 0) {
    jclass cls = (*env)->FindClass(env, "com/weltaria/common/utils/EncryptUtil");
    jmethodID mid = cls ? (*env)->GetStaticMethodID(env, cls, "DBT_DynamicEncrypt",
        "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
    result = mid ? (*env)->CallStaticObjectMethod(env, cls, mid, param) : NULL;
  }
  (*env)->ReleaseStringUTFChars(env, name, n);
  return result;
}
