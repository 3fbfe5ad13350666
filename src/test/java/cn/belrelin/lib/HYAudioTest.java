/*
 * Robolectric tests of the audio classes. They cover HYAudioPlayer decoding AMR and MP3 onto 8000
 * Hz and 44100 Hz tracks; HYAudioTrackPlayer's write loop with pause, resume and mixing; a
 * TrackItem read frame by frame; and HYAudioRecorder's settings, volume callbacks and finish.
 * Played samples are seen through PcmShadow, which tags each write with its track's rate. setUp
 * clears those writes and the static sTrackPlayer, so each test, and each phase that calls setUp
 * again, starts with a new track player and no samples.
 */
package cn.belrelin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import cn.ss911.android.AppActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HYAudioTest {
    private static final String AMR = "src/test/assets/tone.amr";

    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // sTrackPlayer is static, so without this reset a track player from an earlier test would
        // carry over into the next one.
        ReflectionHelpers.setStaticField(HYAudioPlayer.class, "sTrackPlayer", null);
        PcmShadow.writes.clear();
    }

    /**
     * Starts playback and returns a latch that onFinish releases; callers bound the wait and
     * assert that the latch reached zero.
     */
    private static CountDownLatch play(String path) {
        final CountDownLatch done = new CountDownLatch(1);
        new HYAudioPlayer(new HYAudioPlayer.PlayerCallback() {
            public void onFinish() {
                done.countDown();
            }
        }).play(path);
        return done;
    }

    @Test
    public void amrFilePlaysItsDecodedFramesOnThe8000HzTrack() throws Exception {
        assertTrue(play(AMR).await(10, TimeUnit.SECONDS));
        List<Short> samples = PcmShadow.samples(8000);
        // 0.2 s of AMR-NB: ten frames of 160 samples, a tone rather than silence
        assertEquals(1600, samples.size());
        assertTrue(Collections.max(samples) > 1000);
    }

    @Test
    public void mp3PlaysFromAFileAndFromAssetsOnThe44100HzTrack() throws Exception {
        assertTrue(play("src/test/assets/tone.mp3").await(10, TimeUnit.SECONDS));
        int fromFile = PcmShadow.samples(44100).size();
        assertTrue(fromFile > 1000);
        // setUp is called again to drop the first file's samples, so the asset play is measured on
        // its own.
        setUp();
        assertTrue(play("@assets/tone.mp3").await(10, TimeUnit.SECONDS));
        // The same file read from the assets must decode to exactly as many samples, and in this
        // case nothing reaches the 8000 Hz track.
        assertEquals(fromFile, PcmShadow.samples(44100).size());
        assertTrue(PcmShadow.samples(8000).isEmpty());
        // a stereo file at 48000 Hz is mixed down and resampled: half a second at 44100 Hz, give or
        // take the encoder's padding
        setUp();
        assertTrue(play("src/test/assets/stereo48k.mp3").await(10, TimeUnit.SECONDS));
        // The allowed delta is 5% of one second, 2205 samples, either side of the expected 22050.
        assertEquals(0.5 * 44100, PcmShadow.samples(44100).size(), 0.05 * 44100);
    }

    @Test
    public void aQuickPauseAndResumeLeavesOneWriteThread() throws Exception {
        // The first write thread is held spinning until after pause and resume. Once released it
        // must end within 2 s, so only the write thread started after resume keeps running.
        HYAudioTrackPlayer tracks = new HYAudioTrackPlayer();
        final Thread caller = Thread.currentThread();
        final CountDownLatch blocked = new CountDownLatch(1);
        final AtomicBoolean released = new AtomicBoolean();
        final Thread[] first = new Thread[1];
        tracks.addItem(tracks.new TrackItem("endless.pcm", null) {
            @Override
            public short[] readFramePcmBuf() {
                // Polls from the test thread itself, such as the one addItem makes, are skipped,
                // so only a write thread is ever held.
                if (Thread.currentThread() != caller && first[0] == null) {
                    // the first write thread is held, as if blocked in write, until after resume
                    first[0] = Thread.currentThread();
                    blocked.countDown();
                    while (!released.get()) {
                        Thread.yield();
                    }
                }
                try {
                    // Each poll sleeps 5 ms and gives no frame, so the item never ends and the
                    // loops spin slowly rather than busily.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                return null;
            }
        });
        assertTrue(blocked.await(10, TimeUnit.SECONDS));
        tracks.pause();
        tracks.resume();
        released.set(true);
        first[0].join(2000);
        boolean stillWriting = first[0].isAlive();
        // stop comes before the assert so that a failing run still ends the write loop.
        tracks.stop();
        assertFalse(stillWriting);
    }

    @Test
    public void itemsPlayingTogetherAreMixedByAveraging() throws Exception {
        HYAudioTrackPlayer tracks = new HYAudioTrackPlayer();
        final CountDownLatch done = new CountDownLatch(2);
        HYAudioTrackPlayer.ItemOnFinish onFinish = new HYAudioTrackPlayer.ItemOnFinish() {
            public void onFinish() {
                done.countDown();
            }
        };
        // Mixing by averaging gives (1000 + -3000) / 2 = -1000, so every written sample must be
        // -1000, and three frames of two samples give six samples.
        Frames first = new Frames(tracks, onFinish, (short) 1000, true);
        Frames second = new Frames(tracks, onFinish, (short) -3000, false);
        // Each item needs the other to decide when it starts, so both links are set before either
        // item is added.
        first.other = second;
        second.other = first;
        tracks.addItem(first);
        tracks.addItem(second);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        for (Short s : PcmShadow.samples(8000)) {
            assertEquals(-1000, (int) s);
        }
        assertEquals(6, PcmShadow.samples(8000).size());
    }

    /**
     * Three frames of two samples. The leading item starts once the other has been polled by the
     * write loop (its first poll comes from addItem), and the other starts in the same round.
     */
    private static class Frames extends HYAudioTrackPlayer.TrackItem {
        /**
         * polls counts every read; left counts the frames still to give, so the other item sees
         * left < 3 once this one has started. Both are volatile because they are read across
         * threads.
         */
        volatile int polls, left = 3;
        Frames other;
        private final boolean leads;
        private final short value;
        private final HYAudioTrackPlayer.ItemOnFinish onFinish;

        Frames(HYAudioTrackPlayer tracks, HYAudioTrackPlayer.ItemOnFinish onFinish, short value, boolean leads) {
            tracks.super("frames.pcm", onFinish);
            this.onFinish = onFinish;
            this.value = value;
            this.leads = leads;
        }

        @Override
        public short[] readFramePcmBuf() {
            polls++;
            // The leading item waits until the other has been polled twice, once by addItem and
            // once by the write loop; the follower starts as soon as the leader has given a frame.
            boolean started = leads ? other.polls >= 2 : other.left < 3;
            // Frames come only while status is 1; in any other state the read yields null.
            if (!started || status != 1) {
                return null;
            }
            // After the third frame the next read calls onFinish and stops the item, so each item
            // counts the latch down exactly once.
            if (left == 0) {
                onFinish.onFinish();
                stop();
                return null;
            }
            left--;
            return new short[] {value, value};
        }
    }

    @Test
    public void pausedItemHoldsItsPlaceUntilResumed() {
        final int[] finished = new int[1];
        HYAudioTrackPlayer.TrackItem item = new HYAudioTrackPlayer().new TrackItem(AMR, new HYAudioTrackPlayer.ItemOnFinish() {
            public void onFinish() {
                finished[0]++;
            }
        });
        // While the item is paused, reads yield null but its place is kept, so after resume the
        // rest of the 0.2 s file comes out: 1 + 9 = 10 frames, with onFinish called once.
        assertNotNull(item.readFramePcmBuf());
        item.pause();
        assertNull(item.readFramePcmBuf());
        item.resume();
        int frames = 1;
        while (item.readFramePcmBuf() != null) {
            frames++;
        }
        assertEquals(10, frames);
        assertEquals(1, finished[0]);
    }

    private static class Calls implements HYAudioRecorder.RecorderCallback {
        final AtomicInteger volumes = new AtomicInteger();
        volatile String finished;

        public void onVolumeNum(float currentRatio) {
            volumes.incrementAndGet();
        }

        public void onFinish(String filePath) {
            finished = filePath;
        }
    }

    @Test
    public void recordsAmrNbToThePathWithAmrAddedAndFinishesOnStop() throws Exception {
        Calls calls = new Calls();
        HYAudioRecorder recorder = new HYAudioRecorder(calls);
        String path = "target/recordings/voice";
        recorder.record(path);
        // The MediaRecorder is read from the recorder's private field so that its settings can be
        // checked through the shadow.
        MediaRecorder media = ReflectionHelpers.getField(recorder, "recorder");
        ShadowMediaRecorder shadow = shadowOf(media);
        // .amr is appended to the given path, and AMR-NB at 8000 Hz mono is configured.
        assertEquals(path + ".amr", shadow.getOutputPath());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
        assertEquals(8000, shadow.getAudioSamplingRate());
        assertEquals(1, shadow.getAudioChannels());
        // record creates the missing parent folder.
        assertTrue(new File("target/recordings").isDirectory());
        // Volume callbacks arrive asynchronously, so the test polls for up to 5 s until at least
        // two have come before stopping.
        long until = System.currentTimeMillis() + 5000;
        while (calls.volumes.get() < 2 && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        assertTrue(calls.volumes.get() >= 2);
        recorder.stop();
        // onFinish receives the full path with the suffix.
        assertEquals(path + ".amr", calls.finished);
    }

    @Test
    public void aPathWithoutAFolderRecordsNothing() {
        Calls calls = new Calls();
        HYAudioRecorder recorder = new HYAudioRecorder(calls);
        // A path with no folder part creates no MediaRecorder, and stop then calls no onFinish.
        recorder.record("voice");
        assertNull(ReflectionHelpers.getField(recorder, "recorder"));
        recorder.stop();
        assertNull(calls.finished);
    }
}
