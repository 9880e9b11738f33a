/*
 * Extends ResultBean with oil summary strings that default to "-". The add and reduce status
 * objects are created up front, so they are not null unless reassigned.
 */
package com.eltaza.bean;

public class OilBean extends ResultBean {

    public String startTime = "-";
    public String endTime = "-";
    public String mileageTotal = "-";
    public String takeOilTotal = "-";
    public String averageTakeOil = "-";
    public OilStatusBean add = new OilStatusBean();
    public OilStatusBean reduce = new OilStatusBean();
}
