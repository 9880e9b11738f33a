/*
 * Holds a vehicle's live reading and turns it into a map position and display text. getPosition
 * converts the stored GPS latitude and longitude into AMap coordinates. getBasicInfo looks up the
 * plate through UserSession's vehicle map, while getBasicInfoByNotes leaves the plate label empty.
 * isShowAlarm can rewrite the alarm field in place, so calling it with isIgnore true before
 * getAlarm removes the 劫警报警 entry from what getAlarm later shows.
 */
package com.eltaza.bean;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.eltaza.data.UserSession;

public class RealInfoBean {
    public String vid;
    public double longitude;
    public double latitude;
    public String date;
    public int status;
    public int lastPoint;
    public String velocity;
    public String oil;
    public int location;
    public int angle;
    public String mileage;

    /**
     * The alarm field starts empty rather than null because isShowAlarm and getAlarm call contains
     * and length on it directly.
     */
    public String alarm = "";//报警
    public String vehicleStatus;//状态
    public String driveStatus;//行驶状态
    /**
     * The address field starts as a placeholder text until another value is assigned.
     */
    public String address = "正在查询...";
    public boolean isConnected;

    public LatLng getPosition(Context context) {
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);

        LatLng sourceLatLng = new LatLng(latitude, longitude);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    public String getBasicInfo() {

        // Precondition: vid must be a key in the session's vehicle map; otherwise get returns null
        // and reading plateNo throws.
        String alias = UserSession.getInstance().getMapVehicles().get(vid).plateNo;
        String desc = "车牌:" + alias + "\n";
        desc += "时间:" + date + "\n";
        desc += "速度:" + velocity + "\n";
        desc += "油量:" + oil + "\n";
        desc += "状态:" + driveStatus;

        return desc;
    }

    public String getBasicInfoByNotes() {

        String desc = "车牌:\n";
        desc += "时间:" + date + "\n";
        desc += "速度:" + velocity + "\n";
        desc += "里程:" + mileage + "\n";
        desc += "状态:" + vehicleStatus + "\n";
        desc += "报警:" + alarm + "\n";
        desc += "经纬度:" + latitude + "," + longitude;
        return desc;
    }

    public int getAngle() {
        return angle;
    }

    public boolean isShowAlarm(boolean isIgnore)
    {
        // Only the first matching cleanup runs. For example, "a,劫警报警,b" becomes "a,,b", matches
        // neither the leading nor the trailing comma check, and the ",," rule turns it into "a,b".
        // "劫警报警,b" becomes ",b" and then "b".
        if(isIgnore && alarm.contains("劫警报警"))
        {
            alarm = alarm.replace("劫警报警","");
            if(alarm.startsWith(",")){
                alarm = alarm.substring(1,alarm.length());
            }else if(alarm.endsWith(",")){
                alarm = alarm.substring(0,alarm.length()-1);
            }else if(alarm.contains(",,")){
                alarm = alarm.replaceAll(",,", ",");
            }
        }

        // If the alarm is empty, including after removing a lone 劫警报警, this returns false.
        if(alarm.length() > 0)
        {
            return true;
        }
        return false;
    }
    public SpannableString getAlarm() {
        String show = alarm;
        SpannableString span = null;
        if(alarm.contains("劫警报警")){
            show = alarm.replace("劫警报警","劫警报警[点击忽略]");

            span = new SpannableString(show);
            String colorVal = "#FF0000";
            // The span starts just after the first 劫警报警 and ends after the first [点击忽略]. As a
            // result only the appended marker turns red, not the alarm text itself.
            int start = show.indexOf("劫警报警")+"劫警报警".length();
            int end = show.indexOf("[点击忽略]")+"[点击忽略]".length();
            span.setSpan(new ForegroundColorSpan(Color.parseColor(colorVal)), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            // When the alarm has no 劫警报警 entry, the text is wrapped with no styling.
            span = new SpannableString(show);
        }

        return span;
    }
}
