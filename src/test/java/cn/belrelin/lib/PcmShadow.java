package cn.belrelin.lib;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/** Keeps the samples written to each AudioTrack, which Robolectric's own shadow drops. */
@Implements(AudioTrack.class)
public class PcmShadow extends ShadowAudioTrack {
    /** Each write: the track's sample rate, then the samples. */
    public static final List<short[]> writes = new ArrayList<short[]>();

    @RealObject
    private AudioTrack track;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        short[] write = new short[size + 1];
        write[0] = (short) (track.getSampleRate() / 100);
        System.arraycopy(data, offset, write, 1, size);
        synchronized (writes) {
            writes.add(write);
        }
        return size;
    }

    /** The samples written to tracks of the given rate. */
    public static List<Short> samples(int rate) {
        List<Short> all = new ArrayList<Short>();
        synchronized (writes) {
            for (short[] w : writes) {
                for (int i = 1; w[0] == rate / 100 && i < w.length; i++) {
                    all.add(w[i]);
                }
            }
        }
        return all;
    }
}
