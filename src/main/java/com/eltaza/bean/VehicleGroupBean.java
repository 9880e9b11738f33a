package com.eltaza.bean;

/**
 * One list row: either a group (groups) or a vehicle (vehicle).
 */
public class VehicleGroupBean {
    public VehiclesBean vehicle;
    public GroupItemBean groups;
}
