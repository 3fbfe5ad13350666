/*
 * Records the microphone to an AMR-NB file and reports loudness while recording. record sets up a
 * MediaRecorder and starts a thread that samples the amplitude every 100 ms; stop ends both and
 * reports the saved file. The recorder, the running flag and the sampler thread are volatile
 * fields shared with that thread. record calls stop first, so only one recording is active per
 * instance.
 */
package cn.belrelin.lib;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

public class HYAudioRecorder {
    private static String TAG = "HYAudioRecorder";
    private volatile MediaRecorder recorder = null;
    private volatile boolean isRunning = false;
    private volatile Thread volumeThread = null;
    private String filePath;

    private RecorderCallback recorderCallback;

    HYAudioRecorder(RecorderCallback recorderCallback) {
        this.recorderCallback = recorderCallback;
    }

    public void record(String filePath) {
        try {
            // The extension is always appended, so a caller passing /x/voice records to
            // /x/voice.amr.
            filePath = filePath + ".amr";
            this.filePath = filePath;

            stop();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 8000 Hz mono at 5150 bit/s, matching the 8000 Hz rate that AMR-NB uses.
            recorder.setAudioEncodingBitRate(5150);
            recorder.setAudioSamplingRate(8000);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);

            // Creates the parent folder from the text before the last slash. A path with no slash
            // makes lastIndexOf return -1 and substring throw, and the catch below then releases
            // the recorder.
            File file = new File(filePath.substring(0, filePath.lastIndexOf("/")));
            if (!file.exists()) {
                file.mkdirs();
            }

            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            isRunning = true;

            volumeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (isRunning && volumeThread == Thread.currentThread()) {
                            // getMaxAmplitude gives the peak since the previous call, from 0 to
                            // 32767, so the ratio stays below 1; a peak of 16384 reports 0.5.
                            double currentRatio = recorder.getMaxAmplitude()/32768.0;
                            Log.d(TAG, "volume val:" + currentRatio);
                            recorderCallback.onVolumeNum((float) currentRatio);
                            // SystemClock.sleep ignores interrupts, so the loop ends only when
                            // isRunning turns false or stop() or record() replaces this thread.
                            SystemClock.sleep(100);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            volumeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            isRunning = false;
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Nulling volumeThread ends the sampler loop, which checks that field on each pass. onFinish
     * fires only for a recording that had started. If MediaRecorder.stop throws, onFinish is
     * skipped, but the recorder is still released and the flag cleared.
     */
    public void stop() {
        if(volumeThread != null)
        {
            volumeThread.interrupt();
            volumeThread = null;
        }

        if (recorder != null) {
            try {
                if(isRunning) {
                    recorder.stop();
                    recorderCallback.onFinish(filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isRunning = false;
                recorder.release();
                recorder = null;
            }
        }
    }

    interface RecorderCallback
    {
        void onVolumeNum(float currentRatio);
        void onFinish(String filePath);
    }
}
