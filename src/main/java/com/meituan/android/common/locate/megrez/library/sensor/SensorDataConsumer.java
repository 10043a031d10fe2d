/*
 * Receives sensor events on SensorCore's handler thread and turns them into time-ordered batches
 * for the native engine. Every event is first forwarded to Barometers. Accelerometer, gyroscope
 * and magnetometer samples become SensorData with indices 0, 2 and 1 and go to the optional
 * listener. Once the cache holds a full batch, it is sorted and sent natively when the next event
 * arrives. onStart must be called before data flows, because it sets the time filter and arms the
 * rule that drops the first batch. None of the state is synchronized.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.meituan.android.common.locate.megrez.library.NativeStub;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.model.SensorData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SensorDataConsumer implements SensorEventListener {

    private EngineSensorDataListener listener;
    private ArrayList<SensorData> mDataCache = new ArrayList<>();
    /**
     * Samples with a timestamp at or below this value are dropped. onStart sets it to the start
     * time.
     */
    private double mFilterStartTime = 0;
    private boolean isFirstReportNative = false;
    /**
     * Events older than the newest sample already sent are discarded, so nothing lands before data
     * the native engine already holds.
     */
    private long mLastBatchMaxTimestamp = 0L;

    public void setEngineSensorListener(EngineSensorDataListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void onStart(double time) {
        mDataCache.clear();
        mFilterStartTime = time;
        isFirstReportNative = true;
        mLastBatchMaxTimestamp = 0L;
    }

    public void onStop() {
        mDataCache.clear();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent == null || sensorEvent.values == null || sensorEvent.values.length == 0) {
            return;
        }

        //collect atmospheric pressure information
        Barometers.getSensorEventListener().onSensorChanged(sensorEvent);

        //check data cache size, if data cache is full, report to native,
        // then clear it (the first full batch after start is dropped)
        report2NativeIfCacheFull();

        //if react here, the data cache size is below the native report size
        SensorData sensorData = null;
        // An event equal to the last sent timestamp is still accepted.
        if (sensorEvent.timestamp >= mLastBatchMaxTimestamp) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                sensorData = new SensorData(sensorEvent.timestamp, 0, sensorEvent.values.clone());
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                sensorData = new SensorData(sensorEvent.timestamp, 2, sensorEvent.values.clone());
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                sensorData = new SensorData(sensorEvent.timestamp, 1, sensorEvent.values.clone());
            }

            //add data to cache
            if (sensorData != null && !(sensorData.timestamp <= mFilterStartTime)) {
                if (listener != null) {
                    listener.onReceiveNewData(sensorData);
                }
                mDataCache.add(sensorData);
            }
        }
    }

    /**
     * With a batch size of 50, the 51st event sends the 50 cached samples. The first full batch
     * after onStart is discarded instead of sent.
     */
    private void report2NativeIfCacheFull() {
        if (mDataCache.size() >= SensorConfigProvider.getNativeReportSize()) {
            if (isFirstReportNative) {
                isFirstReportNative = false;
                mDataCache.clear();
                return;
            }

            sortSensorData(mDataCache);
            // The newest raw timestamp of the sorted batch becomes the floor for later events.
            mLastBatchMaxTimestamp = mDataCache.get(mDataCache.size() - 1).getRawTimestamp();
            boolean isOk = reportToEngine(mDataCache);
            mDataCache.clear();

            // The batch is cleared even on failure, so it is never resent; the failure is only
            // reported through ErrorProvider with ERROR_CODE_CPP_FAILED_WHEN_SEND_NATIVE.
            if (!isOk) {
                ErrorProvider.setExceptionHolder(InertialLocation.ERROR_CODE_CPP_FAILED_WHEN_SEND_NATIVE);
            }
        }
    }

    private void sortSensorData(List<SensorData> resultList) {
        Collections.sort(resultList, new Comparator<SensorData>() {

            // Orders samples ascending by timestamp. Collections.sort is stable, so samples with
            // equal timestamps keep their arrival order.
            public int compare(SensorData o1, SensorData o2) {
                return o1.timestamp < o2.timestamp ? -1 : (o1.timestamp == o2.timestamp ? 0 : 1);
            }
        });
    }

    private boolean reportToEngine(ArrayList<SensorData> sortedSensorData) {
        // Three parallel arrays: index i holds sample i's timestamp, sensor index and values.
        double[] times = new double[sortedSensorData.size()];
        int[] types = new int[sortedSensorData.size()];
        Object[] datas = new Object[sortedSensorData.size()];

        for (int i = 0; i < sortedSensorData.size(); i++) {
            times[i] = sortedSensorData.get(i).timestamp;
            types[i] = sortedSensorData.get(i).sensorType;
            datas[i] = sortedSensorData.get(i).data;
        }
        return NativeStub.sendInertialData(times, types, datas, sortedSensorData.size());
    }

    /**
     * Mock samples skip the timestamp filters and the listener, but still trigger batching just
     * like real events.
     */
    public void onMockDataGot(SensorData sensorData) {
        report2NativeIfCacheFull();
        mDataCache.add(sensorData);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface EngineSensorDataListener {
        public void onReceiveNewData(SensorData sensorData);
    }
}
