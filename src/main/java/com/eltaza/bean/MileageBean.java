/*
 * Extends the result code and message with a mileage total (default "-") and a list of items.
 */
package com.eltaza.bean;

import java.util.List;

public class MileageBean extends ResultBean {
    public String mileageTotal = "-";
    public List<MileageItemBean> notes;
}
