/*
 * startRecord prepares a microphone recorder writing AMR to the given path, records about 100 ms,
 * and marks success only if every step ran without a RuntimeException. stopRecord stops and
 * releases the recorder, clearing success if stop fails. getSuccess reports the result, so calls
 * go start, stop, then getSuccess.
 */
package com.fenvatia.permission.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records a moment of sound to find out whether the microphone may be used (before Android M,
 * where a denied microphone only shows as a failed recording).
 */
public class AudioRecordManager {

    private MediaRecorder mRecorder;
    private boolean mSuccess;

    public void startRecord(String path) throws IOException, InterruptedException {
        mSuccess = false;
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(path);
            mRecorder.prepare();
            mRecorder.start();
            // Gives the recorder time to capture some sound before stopRecord stops it.
            Thread.sleep(100);
            mSuccess = true;
        } catch (RuntimeException e) {
            // Only runtime failures are turned into false. An IOException from prepare, or an
            // interrupt during the sleep, reaches the caller, and the recorder is still left for
            // stopRecord to release.
            mSuccess = false;
        }
    }

    public void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, which
            // also counts as failure.
            mSuccess = false;
        }
        // Release runs whether or not stop succeeded, so the microphone is always freed.
        mRecorder.release();
        mRecorder = null;
    }

    public boolean getSuccess() {
        return mSuccess;
    }
}
