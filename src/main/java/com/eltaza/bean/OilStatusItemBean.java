/*
 * Holds one status point's date, lon, lat and status values.
 */
package com.eltaza.bean;

public class OilStatusItemBean {

            public String date;
            public double lon;
            public double lat;
            public String status;
}
