/*
 * Matches ranged beacons against a list of expected BeaconInfo entries and reports through a
 * callback. didRangeBeaconsInRegion appends each non-empty scan, sorted by distance, to a shared
 * buffer, and checkBeaconCount then searches that buffer for an entry's identifiers. A match
 * resets the buffer and counter and reports success, and no match increments the counter and asks
 * the caller to check again. Once 30 checks have missed, the buffer and counter are reset and
 * failure is reported. registerCallback must be called before checkBeaconCount.
 */
package com.seltano.mobileid.task;

import android.util.Log;

import com.seltano.mobileid.util.BeaconInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.altbeacon.beacon.Beacon;

public class BeaconCheck {
    private static final String TAG = BeaconCheck.class.getSimpleName();
    /**
     * Number of missed checks allowed before failure is reported.
     */
    private static final long BeaconMaxCount = 30L;

    private ArrayList<Beacon> goplusBeacons = new ArrayList<>();
    /**
     * Consecutive checks without a match; set back to 0 on both success and failure.
     */
    private long checkToBeaconCount = 0;
    private ICallback mCallback;

    /**
     * BeaconCheck callback
     */
    public interface ICallback {

        /**
         * success check beacon to beaconInfo
         * @param beaconInfo
         */
        void successCheckBeacon(BeaconInfo beaconInfo);

        /**
         * failed check beacon
         */
        void failedCheckBeacon();

        /**
         * again check beacon when beacon not find
         */
        void reCheckBeacon(List<BeaconInfo> beaconInfoList);
    }

    /**
     * check beacon count
     * @param beaconInfoList
     */
    public void checkBeaconCount(List<BeaconInfo> beaconInfoList) {
        //30번 미만일 경우
        if (checkToBeaconCount < BeaconMaxCount) {
            //Auth Beacon 확인
            Log.d(TAG,"size = "+ goplusBeacons.size());
            // An empty buffer counts as a miss just like a buffer with no matching beacon.
            if(goplusBeacons.size() > 0) {
                Log.d(TAG,goplusBeacons.toString());
                BeaconInfo beaconInfo = getBeaconAuth(beaconInfoList);

                if (beaconInfo != null) {
                    resetBeacon();
                    checkToBeaconCount = 0L;
                    mCallback.successCheckBeacon(beaconInfo);
                } else {
                    // Worked case: after 30 misses the count is 30, so the next call skips the
                    // buffer and reports failure.
                    checkToBeaconCount++;
                    mCallback.reCheckBeacon(beaconInfoList);
                }
            }else{
                checkToBeaconCount++;
                mCallback.reCheckBeacon(beaconInfoList);
            }
        } else {
            resetBeacon();
            checkToBeaconCount = 0L;
            mCallback.failedCheckBeacon();
        }
    }

    /**
     * get auth beacon
     * @param beaconInfoList
     * @return matching beaconInfo, or null if none matches
     */
    private BeaconInfo getBeaconAuth(List<BeaconInfo> beaconInfoList) {
        // The outer loop runs in buffer order, so the nearest beacon of the earliest scan that
        // matches any entry decides the result.
        for (Beacon beacon : goplusBeacons) {
            Log.d(TAG,beacon.toString());
            for (BeaconInfo beaconInfo : beaconInfoList) {
                String uuid = beaconInfo.getUuid();
                // The UUID is compared case-insensitively with id1's text, and major and minor
                // with the text of id2 and id3.
                if (uuid.toUpperCase().equalsIgnoreCase(beacon.getId1().toString().toUpperCase())) {
                    String major = beaconInfo.getMajor();
                    String minor = beaconInfo.getMinor();
                    if (major.equalsIgnoreCase(String.valueOf(beacon.getId2()))
                            && minor.equalsIgnoreCase(String.valueOf(beacon.getId3()))) {
                        return beaconInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * sort beacons by distance
     * @param beacons
     */
    private List<Beacon> filterBeacons(Collection<Beacon> beacons) {
        Log.d(TAG,beacons.size() + "개 filterBeacons");
        // Sorts a copy, so the caller's collection keeps its order.
        List<Beacon> list = new ArrayList<>(beacons.size());
        list.addAll(beacons);

        Collections.sort(list, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon o1, Beacon o2) {
                // Ascending distance, nearest beacon first.
                return Double.compare(o1.getDistance(), o2.getDistance());
            }
        });

        return list;
    }

    /**
     * didRangeBeaconsInRegion callback
     * @param beacons
     */
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons) {
        Log.d(TAG,beacons.size() + "개 didRangeBeaconsInRegion");
        if (beacons.size() > 0) {
            List<Beacon> resultList = filterBeacons(beacons);
            // Scans accumulate across calls until resetBeacon clears the buffer.
            goplusBeacons.addAll(resultList);
        }
    }

    /**
     * BeaconCheck ICallback registerCallback
     * @param mCallback
     */
    public void registerCallback(ICallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * reset BeaconInfo
     */
    public void resetBeacon() {
        goplusBeacons.clear();
    }


}
