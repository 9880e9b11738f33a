/*
 * Holds one track point and formats it for display. getPosition converts the GPS coordinates into
 * AMap coordinates. getBasicInfo and getParkInfo build multi-line labels from the caller's plate
 * number. Unlike RealInfoBean, getAngle returns 360 minus the stored heading. The address and
 * addressList fields start as placeholder texts.
 */
package com.eltaza.bean;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class TrackItemBean {

    public String velocity;
    public String date;
    public double latitude;
    public double longitude;
    public int angle;
    public int status;
    public String oilLeave;
    public String mileage;
    public String alarm;
    public String vehicleStatus;

    public String park = "";
    public int index;
    public String address = "(点击获取地址)";
    public String addressList = "正在查询...";

    public LatLng getPosition(Context context) {
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);

        LatLng sourceLatLng = new LatLng(latitude, longitude);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    public String getBasicInfo(String plateNo) {

        String desc = "车牌:" + plateNo + "\n";
        desc += "时间:" + date + "\n";
        desc += "速度:" + velocity + "\n";
        desc += "方向:" + getAngleDecribe(angle) + "\n";
        desc += "里程:" + mileage;
        return desc;
    }

    //前进方向0～360°，0°为正北方向， 顺时针计算。
    private String getAngleDecribe(int heading) {
        String direction = "北";

        // Headings 0 to 22 and 338 to 360 both give north, and 45 gives 东北. A heading below 0 or
        // above 360 matches no branch and keeps the default 北.
        if (heading >= 0 && heading <= 22 || (heading >= 338 && heading <= 360)) {
            direction = "北";
        } else if (heading >= 23 && heading <= 67) {
            direction = "东北";
        } else if (heading >= 68 && heading <= 112) {
            direction = "东";
        } else if (heading >= 113 && heading <= 157) {
            direction = "东南";
        } else if (heading >= 158 && heading <= 202) {
            direction = "南";
        } else if (heading >= 203 && heading <= 247) {
            direction = "西南";
        } else if (heading >= 248 && heading <= 292) {
            direction = "西";
        } else if (heading >= 293 && heading <= 337) {
            direction = "西北";
        }
        return direction;
    }

    public String getParkInfo(String plateNo) {
        // The date must contain "~". For example, "08:00~09:30" gives times[0] = "08:00" and
        // times[1] = "09:30"; without "~", reading times[1] throws ArrayIndexOutOfBoundsException.
        String[] times = date.split("~");

        String desc = "车牌:" + plateNo + "\n";
        desc += "开始:" + times[0] + "\n";
        desc += "结束:" + times[1] + "\n";
        desc += "持续:" + park;
        return desc;
    }

    public int getAngle() {
        // A heading of 90 yields 270, and 0 yields 360.
        return 360 - angle;
    }

}
