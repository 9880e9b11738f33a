/*
 * Holds one repair record with its plate, date, type and detail entries; getStatus maps status 0
 * and 1 to display labels.
 */
package com.eltaza.bean;

import java.util.List;

public class RepairItemBean {

    public int status;
    public String plateNo;
    public String date;
    public int type;
    public List<RepairDetailBean> detail;

    public String getStatus(){
        String desc = "";
        if(status == 0){
            desc = "等待处理";
        }else if(status == 1){
            desc = "处理完成";
        }
        // Any status other than 0 or 1 yields an empty string.
        return desc;
    }
}
