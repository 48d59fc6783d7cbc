/*
 * Keeps a static registry of activities, keyed by name, so that they can be finished later one at
 * a time or all at once. Adding an activity first drops entries that are already finishing. The
 * map is static, so the static methods share it and need no call to getInstance.
 */
package com.solbetix.individualandstudent.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DestroyActivityUtil {

    private static DestroyActivityUtil mDestroyActivityUtil = null;
    /**
     * Keyed by activity name: adding under a name already present replaces the earlier activity
     * without finishing it.
     */
    private static Map<String, Activity> destoryMap = new HashMap<>();

    /**
     * Requires this method to follow the singleton pattern
     */
    public static DestroyActivityUtil getInstance() {
        if(mDestroyActivityUtil == null) {
            synchronized (DestroyActivityUtil.class) {
                if(mDestroyActivityUtil == null) {
                    mDestroyActivityUtil = new DestroyActivityUtil();
                }
            }
        }
        return mDestroyActivityUtil;
    }

    /**
     * Add the need to destroyed in activity
     * */
    public static void addDestoryActivity( Activity activity, String activityName )
    {
        // Pruning goes through the iterator's remove; removing through the map during this loop
        // would throw ConcurrentModificationException.
        Iterator<Activity> it = destoryMap.values().iterator();
        while( it.hasNext() ) {
            if( it.next().isFinishing() ) {
                it.remove();
            }
        }
        destoryMap.put( activityName, activity );
    }

    /**
     * Terminate the specified activity
     */
    public static void destoryActivity(String activityName)
    {
        Set<String> set  = destoryMap.keySet();
        for( String key: set )
        {
            // A null activityName throws NullPointerException here. An activity that is already
            // finishing is skipped rather than finished a second time.
            if( activityName.equals( key ) && !destoryMap.get( key ).isFinishing() ) {
                destoryMap.get(key).finish();
            }
        }
        // The removal comes after the key-set loop, because removing inside the for-each would
        // throw ConcurrentModificationException.
        destoryMap.remove( activityName );
    }

    /**
     *Terminates all activities
     * */
    public static void destoryAllActivity()
    {
        Set<String> set  = destoryMap.keySet();
        for( String key: set )
        {
            destoryMap.get( key ). finish();
        }
        // Every entry is finished before the map is emptied, including entries that are already
        // finishing.
        destoryMap.clear();
    }

}
