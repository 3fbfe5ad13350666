/*
 * Runs the player and recorder by hand under Robolectric and prints what they do, asserting
 * nothing. Every player is started before any is awaited, so the files play at the same time, and
 * a latch counted down once per onFinish lets the example wait for all of them. The samples kept
 * by PcmShadow are then counted per track rate. Finally a recording is started, left running for
 * 100 ms and stopped.
 */
package cn.belrelin.lib;

import cn.ss911.android.AppActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The audio example: plays the files given by -Dplay (comma separated, .amr, .mp3 or @assets/name),
 * all at once, then records one file to -Drecord for a tenth of a second, printing the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioExample {

    @Test
    public void run() throws Exception {
        // Setting up the activity runs its onCreate, which gives HYAndroidUtils its context before
        // any audio call is made.
        Robolectric.buildActivity(AppActivity.class).setup();
        String[] files = System.getProperty("play", "src/test/assets/tone.amr,src/test/assets/tone.mp3").split(",");
        final CountDownLatch done = new CountDownLatch(files.length);
        for (final String file : files) {
            System.out.println("play " + file);
            new HYAudioPlayer(new HYAudioPlayer.PlayerCallback() {
                public void onFinish() {
                    System.out.println("onFinish " + file);
                    done.countDown();
                }
            }).play(file);
        }
        // The wait is bounded: after 30 s the example goes on even if some onFinish never came, so
        // the counts printed below may then be partial.
        done.await(30, TimeUnit.SECONDS);
        System.out.println("samples written: " + PcmShadow.samples(8000).size() + " at 8000 Hz, "
                + PcmShadow.samples(44100).size() + " at 44100 Hz");

        String path = System.getProperty("record", "target/example/voice");
        System.out.println("record " + path);
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals; it counts every onVolumeNum call but prints only the first three.
        final int[] volumes = new int[1];
        HYAudioRecorder recorder = new HYAudioRecorder(new HYAudioRecorder.RecorderCallback() {
            public void onVolumeNum(float currentRatio) {
                if (volumes[0]++ < 3) {
                    System.out.println("onVolumeNum " + currentRatio);
                }
            }

            public void onFinish(String filePath) {
                System.out.println("onFinish " + filePath);
            }
        });
        recorder.record(path);
        Thread.sleep(100);
        recorder.stop();
        System.out.println("onVolumeNum calls: " + volumes[0]);
    }
}
