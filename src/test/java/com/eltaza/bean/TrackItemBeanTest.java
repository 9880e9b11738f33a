/*
 * Checks the two multi-line texts TrackItemBean builds for a plate number. Basic info turns the
 * heading angle into one of eight direction names, and park info splits a "start~end" date into a
 * start line and an end line.
 */
package com.eltaza.bean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The texts of the playback's info window: basic info with the direction name, park info. */
public class TrackItemBeanTest {

    @Test
    public void directionNamesCoverEverySector() {
        TrackItemBean point = new TrackItemBean();
        point.date = "2018-01-02 03:04:05";
        point.velocity = "47km/h";
        point.mileage = "52313.4km";
        // Each neighbouring pair marks a 45-degree sector edge, e.g. 22 keeps the name of 0 while
        // 23 starts the next sector. 338, 360, 361 and -1 all expect the same name as 0, so angles
        // outside 0..337 fall back to it.
        int[] angles = {0, 22, 23, 67, 68, 112, 113, 157, 158, 202, 203, 247, 248, 292, 293, 337, 338, 360, 361, -1};
        String[] names = {"北", "北", "东北", "东北", "东", "东", "东南", "东南", "南", "南", "西南", "西南", "西", "西",
                "西北", "西北", "北", "北", "北", "北"};
        for (int i = 0; i < angles.length; i++) {
            point.angle = angles[i];
            assertEquals("车牌:粤B1\n时间:2018-01-02 03:04:05\n速度:47km/h\n方向:" + names[i] + "\n里程:52313.4km",
                    point.getBasicInfo("粤B1"));
        }
    }

    @Test
    public void parkInfoSplitsTheRange() {
        TrackItemBean park = new TrackItemBean();
        park.date = "2018-01-02 03:00:00~2018-01-02 04:05:00";
        park.park = "1小时5分";
        assertEquals("车牌:粤B1\n开始:2018-01-02 03:00:00\n结束:2018-01-02 04:05:00\n持续:1小时5分", park.getParkInfo("粤B1"));
    }
}
