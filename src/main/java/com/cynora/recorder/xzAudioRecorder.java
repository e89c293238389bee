/*
 * Records microphone audio on a background thread into the file at mFilePath, either as raw
 * little-endian PCM or through a native encoder, optionally passing samples through a native pitch
 * and tempo transform first. init sets the format and must come before start. start stops any
 * running recording, then spawns the thread, which opens the recorder and file and loops until
 * mIsStop is set. stop sets that flag, joins the thread, releases the recorder and tears down the
 * encoder, and the file is deleted if no buffer ever peaked above 1.
 */
package com.cynora.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class xzAudioRecorder {

    static {
        System.loadLibrary("audio");
    }

    public static final String sdcardPath = Environment.getExternalStorageDirectory().toString();
    public static final String recordingPath = sdcardPath + "/";
    public static final String TAG = "xzAudioRecorder";
    private Context mContext;
    private boolean mIsChangeVoice = false;
    private boolean mIsCompress = false;
    private AudioRecord mAudioRecord = null;
    private Thread mRecordThread = null;
    /**
     * True while idle. start clears it, and the recording loop runs until stop sets it again, so
     * the thread exits after its current read.
     */
    private boolean mIsStop = true;
    /**
     * Peak magnitude of the most recent buffer, written by the recording thread on each iteration
     * and kept after stopping.
     */
    private int mAmplitude = 0;

    private final String mFilePath;

    private int m_iSampleRate       = 8000;     // 采样率：8000
    private int m_iChannel          = 1;        // 通道数：单声道
    private int m_iBitRate          = 16;       // 比特率：16

    /**
     * The thread reads these fields when it starts, so changes apply only to the next start. A
     * channel count of 2 selects stereo and anything else mono; a bit rate of 8 selects 8-bit PCM
     * and anything else 16-bit.
     */
    public void init(int iSampleRate, int iChannel, int iBitRate) {
        m_iSampleRate = iSampleRate;
        m_iChannel = iChannel;
        m_iBitRate = iBitRate;
    }

    public xzAudioRecorder(Context context, String pathName) {
        this(context, pathName, false);
    }

    public xzAudioRecorder(Context context, String pathName, boolean isCompress) {
        this(context, pathName, isCompress, false);
    }

    /**
     * The path is only stored, and the file is created when recording starts. The playback flag
     * turns on the native voice transform, and isCompress turns on the native encoder.
     */
    public xzAudioRecorder(Context context, String pathName, boolean isCompress, boolean playback) {
        mFilePath = pathName;
        this.mIsChangeVoice = playback;
        this.mContext = context;
        this.mIsCompress = isCompress;


    }


    private void showTip(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Probes the microphone by opening a mono 16-bit recorder at the current sample rate and
     * reading once. Returns true only when the recorder initializes and the read yields more than
     * one sample. An uninitialized recorder or a negative error code gives false, and the recorder
     * is released in both cases.
     */
    public boolean hasRecordAuth() {
        boolean ret = false;
        int iMinBufferSize = AudioRecord.getMinBufferSize(m_iSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC, m_iSampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                iMinBufferSize * 2);

        int iState = audioRecord.getState();
        if (iState == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();
            // getMinBufferSize counts bytes but this array counts shorts, so a minimum of 640
            // bytes gives 640 shorts, which is 1280 bytes per read.
            short[] data = new short[iMinBufferSize];

            int iReadSize = audioRecord.read(data, 0, data.length);

            ret = iReadSize > 1;
            audioRecord.stop();
        }
        audioRecord.release();
        return ret;
    }

    public void start() throws IOException {
        // Stopping first joins any earlier thread, so only one thread uses mAudioRecord and the
        // output file at a time.
        if (!mIsStop) {
            stop();
        }

        mIsStop = false;
        mRecordThread = new Thread(new Runnable() {

            @Override
            public void run() {

                if (mIsCompress) {
                    // The encoder is set up on the recording thread at each start, and stop
                    // destroys it when compression is on.
                    native_Init(m_iSampleRate, m_iChannel, m_iBitRate);
                }
                
                if (mIsChangeVoice) {
                    native_s_setSampleRate(m_iSampleRate);
                    native_s_setChannels(m_iChannel);
                    native_s_setPitchSemiTones(-4);
                    native_s_setRateChange(-0.7f);
                    native_s_setTempoChange(0.5f);
                }

                FileOutputStream fos = null;
                try {
                    int audioSource = MediaRecorder.AudioSource.MIC;
                    int channelConfig = (m_iChannel == 2) ? AudioFormat.CHANNEL_IN_STEREO
                            : AudioFormat.CHANNEL_IN_MONO;
                    int audioFormat = (m_iBitRate == 8) ? AudioFormat.ENCODING_PCM_8BIT
                            : AudioFormat.ENCODING_PCM_16BIT;
                    int bufferSize = AudioRecord.getMinBufferSize(
                                            m_iSampleRate,
                                            channelConfig,
                                            audioFormat);
                    short[] buffer = new short[bufferSize];

                    mAudioRecord = new AudioRecord(
                            audioSource, 
                            m_iSampleRate,
                            channelConfig,
                            audioFormat,
                            bufferSize * 2);
                    // On failure the thread ends without creating the file, and the unusable
                    // recorder stays in mAudioRecord until stop releases it.
                    if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        /*
                         * public static final int STATE_INITIALIZED 1
                         * 由于某种原因，表示记录实例尚未初始化。 参见： STATE_UNINITIALIZED
                         */
                        return;
                    }
                    mAudioRecord.startRecording();
                    // stop may already have run between thread start and this point; then no file
                    // is created and the loop below is skipped. If opening fails, fos stays null
                    // and the loop still reads and measures audio without writing.
                    if (!mIsStop) {
                        try {
                            fos = new FileOutputStream(mFilePath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    boolean hasRecord = false;
                    while (!mIsStop) {
                        int bufferReadResult = mAudioRecord.read(buffer, 0, buffer.length);
                        // Only checked until one buffer peaks above 1; after that hasRecord stays
                        // true and the file is kept.
                        if (!hasRecord && bufferReadResult > 1) {
                            short amplitude = GetWaveVolume(buffer, bufferReadResult);
                            hasRecord = amplitude > 1;
                        }
                        
                        if (mIsChangeVoice) {
                            if (bufferReadResult != 0) {
                                native_s_putSamples(buffer, bufferReadResult);
                                // The transform returns whatever output it has ready, and its
                                // length need not match the samples just put in.
                                short[] buf = native_s_receiveSamples();
                                if (mIsCompress) {
                                    byte[] bt = native_Encode(buf, buf.length);
                                    // The encoder can return an empty array, in which case nothing
                                    // is written for this buffer.
                                    if (fos != null && bt.length > 0) {
                                        fos.write(bt);
                                    }
                                } else if (fos != null) {
                                    // 本来应该将buf数据写入fos的，但收不到响应
                                    fos.write(shortToByteSmall(buffer, bufferReadResult));
                                }
                            }
                        } else {
                            if (bufferReadResult != 0) {
                                if (mIsCompress) {
                                    byte[] bt = native_Encode(buffer, bufferReadResult);
                                    if (fos != null && bt.length > 0) {
                                        fos.write(bt);
                                    }
                                } else if (fos != null) {
                                    fos.write(shortToByteSmall(buffer, bufferReadResult));
                                }
                            }
                        }
                        mAmplitude = GetWaveVolume(buffer, bufferReadResult);
                    }
                    mAudioRecord.stop();
                    
                    if (fos != null) {
                        fos.close();
                    }

                    // A recording whose buffers all peaked at 0 or 1, such as pure silence, leaves
                    // no file behind.
                    if(!hasRecord){
                        File file = new File(mFilePath);	// 删除无效文件
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a write error, ends the recording thread; the
                    // exception is printed and the file is closed.
                    e.printStackTrace();
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

            }
        });

        mRecordThread.start();
    }

    /**
     * Blocks the caller until the recording thread finishes its current read and exits. The
     * recorder is released only after that join, so the loop never reads from a released recorder.
     */
    public void stop() throws IOException {
        mIsStop = true;
        try {
            if (mRecordThread != null) {
                mRecordThread.join();
                mRecordThread = null;
            }
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            if (mIsCompress) {
                native_Destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
    }

    public double getAmplitude() {
        return (mAmplitude);
    }

    /**
     * Writes each of the first size samples low byte first: 0x1234 becomes 0x34, 0x12, and -2
     * becomes 0xFE, 0xFF.
     */
    private byte[] shortToByteSmall(short[] src, int size) {
        byte[] dest = new byte[size * 2];
        int index = 0;
        for (int i = 0; i < size; i++) {
            dest[index] = (byte) (src[i] & 0xff);
            dest[index + 1] = (byte) ((src[i] >> 8) & 0xff);
            index += 2;
        }
        return dest;
    }

    /**
     * Tracks the largest positive and smallest negative of the first iNum samples, both starting
     * at 0, and returns the larger magnitude. For 3, -7, 5 the max is 5 and the min is -7, so 7 is
     * returned. A tie returns the positive value, and an iNum of 0 returns 0.
     */
    private short GetWaveVolume(short[] buffer, int iNum) {
        short iValue1 = 0;
        short iValue2 = 0;
        for (int i = 0; i < iNum; i++) {
            if (buffer[i] > iValue1) {
                iValue1 = buffer[i];
            }
            if (buffer[i] < iValue2) {
                iValue2 = buffer[i];
            }
        }
        if (iValue2 < 0) {
            int iAbsMin = -iValue2;
            if (iValue1 > iAbsMin) {
                return iValue1;
            } else if (iValue1 < iAbsMin) {
                return (short) iAbsMin;
            }
        }
        return iValue1;
    }

    private void setPDProgress(int percent) {
    }

    private native String native_GetVersion();

    private native void native_Init(int iSampleRate, int iChannel, int iBitRate);

    private native byte[] native_Encode(short[] buffer, int iReadSize);

    private native void native_Destroy();

    private native void native_Convert(String OldFile, String NewFile);

    /* 设置采样率 */
    private native void native_s_setSampleRate(int iSampleRate);
    /* 设置声道数 */
    private native void native_s_setChannels(int iChannels);
    /* 重新设置音调 */
    private native void native_s_setPitchSemiTones(int iPitchSemiTones);
    /* 重新设置速率 */
    private native void native_s_setRateChange(float cos);
    /* 重新设置节奏 */
    private native void native_s_setTempoChange(float cos);
    /* 写入数据 */
    private native void native_s_putSamples(short[] sampleBuffer, int iReadSize);
    /* 输出transformer后的数据 */
    private native short[] native_s_receiveSamples();
}
