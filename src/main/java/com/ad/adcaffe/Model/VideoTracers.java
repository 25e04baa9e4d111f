/*
 * URL lists for video events; onPlayEnd fires the end list and, for rewarded video, the reward
 * list.
 */
package com.ad.adcaffe.Model;

import java.util.ArrayList;

public class VideoTracers {
    public ArrayList<String> breaktracer;
    public ArrayList<String> endtracer;
    public ArrayList<String> rewardtracer;
}
