package com.eltaza.bean;

/**
 * realInfo stays null until live data is assigned; valid holds the days left on the service,
 * negative once it has expired.
 */
public class VehiclesBean {
    public String vid;
    public String plateNo;
    public String gid;
    public String terNo;
    public String terType;
    public String sim;
    public int valid; //状态

    public RealInfoBean realInfo;//实时信息
}
