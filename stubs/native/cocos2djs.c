/*
 * Stand-in for the Cocos2d-x engine's native library: keeps a global reference to the context that
 * HYAndroidUtils.initCtx hands over and logs that it arrived.
 */
#include <jni.h>

static jobject context = NULL;

JNIEXPORT void JNICALL Java_cn_belrelin_lib_HYAndroidUtils_nativeInitCtx(JNIEnv *env, jclass cls, jobject ctx)
{
    if (context != NULL) {
        (*env)->DeleteGlobalRef(env, context);
    }
    context = (*env)->NewGlobalRef(env, ctx);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2djs"),
                                (*env)->NewStringUTF(env, "nativeInitCtx: context kept"));
}
