/*
 * Pairs a status string (default "-") with a list of items that starts empty, not null.
 */
package com.eltaza.bean;

import java.util.ArrayList;
import java.util.List;

public class OilStatusBean {

        public String status = "-";
        public List<OilStatusItemBean> data = new ArrayList<OilStatusItemBean>();

}
