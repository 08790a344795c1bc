/*
 * Stand-in for the game itself (its C++ side on the cocos2d-x engine, which is not in this tree):
 * libgame.so, the library named by the manifest meta-data "android.app.lib_name" that
 * GameActHelper.onLoadNativeLibraries loads. It implements the game's side of the game layer's
 * native callbacks (UserGameHelper; the others have no caller in this build) and only reports
 * each callback it receives, one line on the JVM's System.out ("[game] ..."), so a run shows them.
 * The one state it keeps is the player's gold, which changeUserGold/getTotalUserGold read and change.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jint gold = 0;

/* prints one line through System.out, so it stays in order with the app's own output */
static void report(JNIEnv *env, const char *fmt, ...) {
  char line[512];
  va_list ap;
  va_start(ap, fmt);
  vsnprintf(line, sizeof line, fmt, ap);
  va_end(ap);
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  jfieldID fid = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
  jobject out = (*env)->GetStaticObjectField(env, sys, fid);
  jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
      "(Ljava/lang/String;)V");
  (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* same, for a callback whose first argument is a Java string */
static void reportStr(JNIEnv *env, const char *fmt, jstring js) {
  const char *s = js ? (*env)->GetStringUTFChars(env, js, NULL) : NULL;
  report(env, fmt, s ? s : "null");
  if (s) (*env)->ReleaseStringUTFChars(env, js, s);
}

/* ---- com.weltaria.game.UserGameHelper ---- */
JNIEXPORT jint JNICALL Java_com_weltaria_game_UserGameHelper_nativeChangeUserGold(JNIEnv *env, jclass c, jint n) {
  gold += n;
  report(env, "[game] UserGameHelper.nativeChangeUserGold(%d) -> gold %d", n, gold);
  return gold;
}
JNIEXPORT jint JNICALL Java_com_weltaria_game_UserGameHelper_nativeGetTotalUserGold(JNIEnv *env, jclass c) {
  report(env, "[game] UserGameHelper.nativeGetTotalUserGold() -> %d", gold);
  return gold;
}
JNIEXPORT void JNICALL Java_com_weltaria_game_UserGameHelper_nativeAfterShareApp(JNIEnv *env, jclass c, jint platType) {
  report(env, "[game] UserGameHelper.nativeAfterShareApp(%d)", platType);
}
JNIEXPORT void JNICALL Java_com_weltaria_game_UserGameHelper_nativeBackKeyBoard(JNIEnv *env, jclass c) {
  report(env, "[game] UserGameHelper.nativeBackKeyBoard()");
}
JNIEXPORT void JNICALL Java_com_weltaria_game_UserGameHelper_nativeAfterComment(JNIEnv *env, jclass c) {
  report(env, "[game] UserGameHelper.nativeAfterComment()");
}
JNIEXPORT void JNICALL Java_com_weltaria_game_UserGameHelper_nativeAfterVideo(JNIEnv *env, jclass c, jint flag) {
  report(env, "[game] UserGameHelper.nativeAfterVideo(%d)", flag);
}
JNIEXPORT void JNICALL Java_com_weltaria_game_UserGameHelper_nativeSetVideoButtonStatus(JNIEnv *env, jclass c, jint status) {
  report(env, "[game] UserGameHelper.nativeSetVideoButtonStatus(%d)", status);
}
JNIEXPORT void JNICALL Java_com_weltaria_game_UserGameHelper_nativeLoginQQCallBack(JNIEnv *env, jclass c, jstring data) {
  reportStr(env, "[game] UserGameHelper.nativeLoginQQCallBack(%s)", data);
}
