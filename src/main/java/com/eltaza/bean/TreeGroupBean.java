/*
 * Holds flat lists of group items and vehicles, both starting empty rather than null.
 */
package com.eltaza.bean;

import java.util.ArrayList;
import java.util.List;

public class TreeGroupBean{
    public List<GroupItemBean> groups = new ArrayList<GroupItemBean> ();
    public List<VehiclesBean> vehicles = new ArrayList<VehiclesBean> ();
}
