/*
 * Replacement for the AmrDecoder library (not served by any registry): its native methods live in
 * stubs/native/amr-codec.c, which hands them on to Debian's libopencore-amrnb.
 */
package io.kvh.media.amr;

public class AmrDecoder {
    static {
        System.loadLibrary("amr-codec");
    }

    public static native long init();

    public static native void decode(long state, byte[] in, short[] out);

    public static native void exit(long state);
}
