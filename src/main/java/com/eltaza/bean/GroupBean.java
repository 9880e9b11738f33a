/*
 * Models a group that nests child groups of the same type along with its vehicles, forming a tree.
 */
package com.eltaza.bean;

import java.util.List;

public class GroupBean {

    public String pid;
    public String gid;
    public String gName;
    public List<GroupBean> groups;
    public List<VehiclesBean> vehicles;
}
