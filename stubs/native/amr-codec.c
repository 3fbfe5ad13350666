/*
 * Replacement for the AmrDecoder JNI library (io.kvh.media.amr): hands each call on to Debian's
 * libopencore-amrnb.
 */
#include <jni.h>
#include <stdint.h>
#include <opencore-amrnb/interf_dec.h>

JNIEXPORT jlong JNICALL Java_io_kvh_media_amr_AmrDecoder_init(JNIEnv *env, jclass cls)
{
    return (jlong) (intptr_t) Decoder_Interface_init();
}

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrDecoder_decode(JNIEnv *env, jclass cls, jlong state,
                                                              jbyteArray in, jshortArray out)
{
    jbyte *frame = (*env)->GetByteArrayElements(env, in, NULL);
    jshort *pcm = (*env)->GetShortArrayElements(env, out, NULL);
    Decoder_Interface_Decode((void *) (intptr_t) state, (const unsigned char *) frame, pcm, 0);
    (*env)->ReleaseShortArrayElements(env, out, pcm, 0);
    (*env)->ReleaseByteArrayElements(env, in, frame, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrDecoder_exit(JNIEnv *env, jclass cls, jlong state)
{
    Decoder_Interface_exit((void *) (intptr_t) state);
}
