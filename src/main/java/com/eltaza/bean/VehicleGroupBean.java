package com.eltaza.bean;

/**
 * Pairs one vehicle with one flat group entry.
 */
public class VehicleGroupBean {
    public VehiclesBean vehicle;
    public GroupItemBean groups;
}
