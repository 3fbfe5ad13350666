/*
 * Decodes AMR and MP3 files frame by frame in Java and plays them, mixed, through streaming
 * AudioTrack output. Each TrackItem owns its decoder and input stream. addItem routes it by sample
 * rate to one of two ItemPlayers: an 8000 Hz one made up front, and a 44100 Hz one made on first
 * need. Each ItemPlayer runs a write thread that, on each pass, drops stopped items, pulls one PCM
 * frame from every live item, averages them into one buffer and writes it to its AudioTrack. When
 * no items remain the thread stops its own player, and the next addItem starts it again.
 */
package cn.belrelin.lib;

import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import io.kvh.media.amr.AmrDecoder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HYAudioTrackPlayer {

    /**
     * Samples in each decoded AMR frame; 160 samples at 8000 Hz is 20 ms of sound.
     */
    private static final int PCM_FRAME_SIZE = 160;
    private ItemPlayer player8000 = null;
    private ItemPlayer player44100 = null;

    private static String TAG = "HYAudioTrackPlayer";

    /**
     * Payload bytes that follow the one-byte AMR frame header, indexed by the 4-bit frame type. A
     * 0 entry marks a type at which the reader returns null.
     */
    final int[] BLOCK_SIZE = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Player-wide state: 1 playing, 2 paused, 3 stopped. Only resume reads it, so it acts only
     * after pause.
     */
    private int status = 1;

    public HYAudioTrackPlayer()
    {
        player8000 = new ItemPlayer(8000, AudioFormat.CHANNEL_OUT_MONO);
    }

    /**
     * For an MP3, getSampleRate may decode a frame first to learn the rate. Items up to 8000 Hz go
     * to player8000 and anything higher goes to player44100, whose items are resampled to 44100 Hz
     * in readFramePcmBuf; a 22050 Hz MP3 therefore plays on the 44100 Hz track.
     */
    public void addItem(TrackItem item)
    {
        if(item.getSampleRate() <= 8000)
            player8000.addItem(item);
        else {
            if(player44100 == null) {
                Log.e("ss911", "create player44100");
                player44100 = new ItemPlayer(44100, AudioFormat.CHANNEL_OUT_MONO);
            }
            player44100.addItem(item);
        }
    }

    public void play()
    {
        status = 1;
        player8000.play();
        if(player44100 != null)
            player44100.play();
    }

    /**
     * Items stay queued after stop as well; stop differs from pause only in status, so resume
     * after stop does nothing.
     */
    public void stop()
    {
        status = 3;
        player8000.stop();
        if(player44100 != null)
            player44100.stop();
    }

    /**
     * Stopping both ItemPlayers halts their write threads and flushes queued audio but keeps their
     * items. resume restarts the threads, and each item continues from its current stream
     * position.
     */
    public void pause()
    {
        status = 2;
        player8000.stop();
        if(player44100 != null)
            player44100.stop();
    }

    public void resume()
    {
        if(status == 2){
            play();
        }
    }

    public interface ItemOnFinish
    {
        void onFinish();
    }

    public class TrackItem
    {
        /**
         * 1 playing, 2 paused, 3 stopped. readFramePcmBuf decodes only while this is 1, and the
         * write thread destroys and drops the item once it is 3.
         */
        public int status = 1;
        /**
         * Lower-cased extension set in the constructor; only amr and mp3 get a decoder.
         */
        public String subfix = "amr";
        /**
         * Set by ItemPlayer.addItem so that stop can ask that player to drop this item.
         */
        public ItemPlayer parent = null;
        private String filePath;
        private InputStream ins = null;
        private int sampleRate = 0;
        /**
         * Native AMR decoder handle from AmrDecoder.init, released in destroy.
         */
        private long mDecoderState = 0;
        private Bitstream bitstream = null;
        private Decoder mDecoder = null;

        private ItemOnFinish itemOnFinish;

        public TrackItem(String filePath, ItemOnFinish itemOnFinish) {
            this.filePath = filePath;
            this.itemOnFinish = itemOnFinish;
            subfix = filePath.substring(filePath.lastIndexOf(".") + 1);
            subfix = subfix.toLowerCase();

            Log.d(TAG, "item subfix:" + subfix);

            if ("amr".equals(subfix)) {
                mDecoderState = AmrDecoder.init();
                sampleRate = 8000;
            } else if ("mp3".equals(subfix)) {
                mDecoder = new Decoder();
            }
        }

        /**
         * AMR items get 8000 Hz in the constructor. An MP3's rate is known only after decoding, so
         * readFramePcmBuf is called here to decode the first frame and set it.
         */
        public int getSampleRate() {
            if (sampleRate == 0) {
                readFramePcmBuf();
                if (bitstream != null)
                    bitstream.header_pos();
            }
            return sampleRate;
        }

        /**
         * Called by the write thread when it drops a stopped item. It frees the AMR decoder handle
         * and closes the streams, printing rather than throwing on failure.
         */
        public void destroy() {
            try {
                Log.d(TAG, "TrackItem destroy ~");

                if ("amr".equals(subfix)) {
                    AmrDecoder.exit(mDecoderState);
                }

                if (bitstream != null) {
                    bitstream.close();
                    bitstream = null;
                }

                if (ins != null) {
                    ins.close();
                    ins = null;
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        /**
         * Calling this again has no further effect. The parent removes the item at once only while
         * it is not playing; otherwise the write thread sees status 3 on its next pass, then
         * destroys and removes the item.
         */
        public void stop() {
            if (status != 3) {
                Log.d(TAG, "TrackItem stop ~");
                status = 3;
                if (parent != null) parent.removeItem(this);
            } else {
                Log.d(TAG, "TrackItem already stoped ~");
            }
        }

        /**
         * Pausing only stops this item from yielding frames. The write thread keeps running for
         * other items, or sleeps 100 ms per pass while none of them yields data.
         */
        public void pause() {
            status = 2;
        }

        public void resume() {
            if (status == 2) {
                status = 1;
            }
        }

        /**
         * Returns one decoded mono frame, or null when the item is paused, stopped, finished or
         * failing. Streams open on the first call. Reaching the end calls itemOnFinish and then
         * stop, so later calls return null because status is 3.
         */
        public short[] readFramePcmBuf() {
            short[] pcmFrameData = null;

            try {
                if (status == 1) {
                    if ("amr".equals(subfix)) {
                        if(ins == null) {
                            ins = new FileInputStream(filePath);
                            // skip the AMR file header
                            ins.skip(6);
                        }

                        byte[] head = new byte[1];
                        if (ins.read(head, 0, 1) != -1) {
                            // The frame type sits in bits 3 to 6 of the header byte. For 0x3C,
                            // (0x3C>>3)&0x0F = 7, so BLOCK_SIZE[7] = 31 payload bytes follow and a
                            // 32-byte frame is decoded into 160 samples.
                            int blockType = (head[0] >> 3) & 0x0F;
                            if (blockType < 0 || blockType > 15) {
                                Log.d(TAG, "TrackItem invalid blockIndex:" + blockType);
                                return null;
                            }

                            int blockSize = BLOCK_SIZE[blockType];
                            if (blockSize == 0) {
                                Log.d(TAG, "TrackItem blockSize is 0");
                                return null;
                            }
                            Log.d(TAG, "TrackItem blockSize:" + blockSize);

                            byte[] cacheData = new byte[blockSize + 1];
                            cacheData[0] = head[0];

                            if (ins.read(cacheData, 1, blockSize) != -1) {
                                pcmFrameData = new short[PCM_FRAME_SIZE];
                                AmrDecoder.decode(mDecoderState, cacheData, pcmFrameData);
                                return pcmFrameData;
                            }
                        }
                        // Reached when the header read or the payload read hits end of file.
                        Log.d(TAG, "TrackItem amr finished");
                        itemOnFinish.onFinish();
                        stop();
                    } else if ("mp3".equals(subfix)) {
                        if(ins == null && bitstream == null) {
                            // The @assets/ prefix reads from the app's assets: @assets/bgm.mp3
                            // opens the asset bgm.mp3, since substring(8) drops the 8-character
                            // prefix.
                            if (filePath.startsWith("@assets/")) {
                                AssetManager assetMgr = Cocos2dxActivity.getContext().getAssets();
                                ins = assetMgr.openFd(filePath.substring(8)).createInputStream();
                            } else {
                                ins  = new FileInputStream(filePath);
                            }
                            bitstream = new Bitstream(ins);
                        }

                        Header header = bitstream.readFrame();
                        if (header != null) {
                            SampleBuffer outputBuffer = (SampleBuffer)mDecoder.decodeFrame(header, bitstream);
                            Log.d(TAG, "f:" + outputBuffer.getSampleFrequency() + " c:" + outputBuffer.getChannelCount() + " l:" + outputBuffer.getBufferLength());
                            // The first frame's rate fixes sampleRate, which also sets the target
                            // playRate for every later frame.
                            if(sampleRate == 0)
                                sampleRate = outputBuffer.getSampleFrequency();
                            // The players are mono at 8000 or 44100 Hz, so the valid samples of this
                            // frame are averaged across its channels and resampled to its player's rate.
                            int channels = outputBuffer.getChannelCount();
                            int rate = outputBuffer.getSampleFrequency();
                            int playRate = sampleRate <= 8000 ? 8000 : 44100;
                            short[] buffer = outputBuffer.getBuffer();
                            // The output length is the per-channel sample count scaled by
                            // playRate/rate. A stereo 22050 Hz frame with buffer length 2304 gives
                            // 2304/2*44100/22050 = 2304 samples, and index i reads source frame
                            // i*22050/44100, so each source sample is used twice; at 44100 Hz the
                            // length is 1152, with no repeats.
                            pcmFrameData = new short[(int) ((long) outputBuffer.getBufferLength() / channels * playRate / rate)];
                            for (int i = 0; i < pcmFrameData.length; i++) {
                                int at = (int) ((long) i * rate / playRate) * channels;
                                // Stereo is averaged in int before the cast, so two full-scale
                                // samples cannot wrap. Any other channel count takes the sample at
                                // the frame's start.
                                pcmFrameData[i] = channels == 2 ? (short) ((buffer[at] + buffer[at + 1]) / 2) : buffer[at];
                            }
                            // closeFrame follows each decoded frame so that the next readFrame
                            // starts on a fresh frame.
                            bitstream.closeFrame();
                        } else {
                            Log.d(TAG, "TrackItem mp3 finished");
                            itemOnFinish.onFinish();
                            stop();
                        }
                    }
                }
            } catch (Exception e) {
                // An I/O or decode error stops the item without calling itemOnFinish.
                e.printStackTrace();
                stop();
            }

            return pcmFrameData;
        }
    }


    public class ItemPlayer implements Runnable
    {
        private AudioTrack audioTrack = null;
        /**
         * Copy-on-write, so addItem and removeItem from other threads can change the list while
         * the write thread reads it.
         */
        private CopyOnWriteArrayList<TrackItem> items = null;
        private volatile Thread writeThread = null;
        /**
         * Volatile because play and stop change it from caller threads while the write thread
         * loops on it.
         */
        private volatile boolean isPlaying = false;
        /**
         * True only while the write thread stops its own player after the list runs empty; play
         * refuses to start during that window.
         */
        private boolean isStoping = false;

        public ItemPlayer(int sampleRate, int channelConfig)
        {
            items = new CopyOnWriteArrayList<TrackItem>();
            //获得构建对象的最小缓冲区大小

            int minBufSize = AudioTrack.getMinBufferSize(sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT);

            Log.d(TAG, "minBufferSize = "+minBufSize);

            // A streaming 16-bit track with the smallest buffer the device allows, so write blocks
            // while the buffer is full and so paces the write thread.
            audioTrack =new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufSize,
                    AudioTrack.MODE_STREAM);

            audioTrack.setStereoVolume(1.0f, 1.0f);
            Log.d(TAG, "initAudioTrack over ");
        }

        public void addItem(TrackItem item)
        {
            items.add(item);
            item.parent = this;
            // play is always called here, which restarts a player that stopped itself when its
            // list ran empty.
            play();
        }

        public void removeItem(TrackItem item)
        {
            if(isPlaying == false)
                items.remove(item);
        }

        /**
         * Any previous write thread is interrupted before a new one starts, and leaves its loop once
         * it is no longer writeThread, so only one thread writes at a time.
         */
        public void play()
        {
            Log.d(TAG, "ItemPlayer play");
            if(isStoping)
            {
                Log.d(TAG, "ItemPlayer isStoping not play!");
                return;
            }

            // A thread starts only for a player that is not playing. While isPlaying is true this
            // does nothing, so repeated addItem calls keep one writer.
            if(isPlaying==false && audioTrack!=null)
            {
                Log.d(TAG, "ItemPlayer play 2");
                isPlaying = true;
                audioTrack.play();
                if(writeThread != null)
                    writeThread.interrupt();
                writeThread = new Thread(this);
                writeThread.start();
            }
        }

        /**
         * Clearing writeThread and isPlaying ends the write loop at its next check, and pause
         * followed by flush drops audio already queued in the track. Items stay in the list.
         * isStoping is cleared last so that play can run again.
         */
        public void stop()
        {
            Log.d(TAG, "ItemPlayer stop");
            if(writeThread != null) {
                writeThread.interrupt();
                writeThread = null;
            }

            if(isPlaying==true && audioTrack!=null) {
                Log.d(TAG, "ItemPlayer pause");
                isPlaying = false;
                audioTrack.pause();
                audioTrack.flush();
            }

            isStoping = false;
        }

        public void run()
        {
            try {
                short[] pcmData = null;

                // Each pass takes one frame per item, so with only AMR items the loop moves 20 ms
                // of audio per write.
                while (isPlaying && writeThread == Thread.currentThread()) {
                    if(items.size() > 0)
                    {
                        Log.d(TAG, "start write in thread");
                        int len = 0;

                        for (int i = 0; i < items.size(); i++) {
                            TrackItem item = items.get(i);
                            if (item.status == 3) {
                                Log.d(TAG, "remove TrackItem in list");
                                item.destroy();
                                items.remove(item);
                            }
                        }

                        len = items.size();

                        boolean isEmpty = true;
                        int maxLen = 0;
                        ArrayList<short[]> pcmArr = new ArrayList<short[]>();

                        for (int i = 0; i < len; i++) {
                            pcmData = items.get(i).readFramePcmBuf();
                            if (pcmData != null) {
                                pcmArr.add(pcmData);
                                isEmpty = false;
                                if (pcmData.length > maxLen)
                                    maxLen = pcmData.length;
                            }
                        }

                        if (!isEmpty) {
                            // mix by averaging the samples of all items
                            short[] mixPcm = new short[maxLen];
                            // Each index averages only the frames long enough to reach it. With
                            // frames of 160 and 320 samples, indexes 0 to 159 average two values
                            // and indexes 160 to 319 copy the longer frame's sample.
                            for (int i = 0; i < maxLen; i++) {
                                float sum = 0;
                                int count = 0;
                                for (int j = 0; j < pcmArr.size(); j++) {
                                    pcmData = pcmArr.get(j);
                                    if (i < pcmData.length) {
                                        count++;
                                        sum += pcmData[i];
                                    }
                                }

                                sum = sum / count;
                                if (sum > Short.MAX_VALUE)
                                    sum = Short.MAX_VALUE;
                                if (sum < Short.MIN_VALUE)
                                    sum = Short.MIN_VALUE;
                                mixPcm[i] = (short) sum;
                            }

                            Log.d(TAG, "write mixed data:" + mixPcm.length);
                            audioTrack.write(mixPcm, 0, mixPcm.length);
                        }else{
                            Log.d(TAG,"not have data sleep 100ms");
                            // Items exist but none gave data, for example when all are paused; the
                            // sleep keeps the loop from spinning.
                            SystemClock.sleep(100);
                        }
                    }
                    else{
                        Log.d(TAG,"items size is 0");
                        // Empty list: the thread stops its own player. stop nulls writeThread, so
                        // the loop exits, and isStoping makes play return early until stop has
                        // finished.
                        isStoping = true;
                        stop();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
