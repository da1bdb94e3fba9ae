package com.talvarex.evrorex.amazon;

import android.content.Context;

import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Analytics records of magazine openings, one JSON record each on the magazine stream. The
 * recorder keeps them in the app's files folder until they are submitted.
 */
public class Kinesis {
    public static final String STREAM_NAME = "MagazineOpened";

    private KinesisRecorder mRecorder;

    public Kinesis(Context pContext) {
        // Records are kept under files/kinesis, so ones not yet sent stay on disk until a later
        // submit.
        mRecorder = new KinesisRecorder(new File(pContext.getFilesDir(), "kinesis"));
    }

    public void putMagazine(String magId, String uid, String device, String os, String dateTime,
                            String country, String gender, String age) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("mid", magId);
        record.put("uid", uid);
        record.put("device", device);
        record.put("os", os);
        record.put("date_time", dateTime);
        record.put("country", country);
        record.put("gender", gender);
        record.put("age", age);
        // Submits every record saved so far, not only this one, so earlier records still on disk
        // go out with it.
        mRecorder.saveRecord(record.toString(), STREAM_NAME);
        mRecorder.submitAllRecords();
    }
}
