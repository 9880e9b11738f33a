package com.eltaza.bean;

/**
 * Inherits code and msg from ResultBean alongside the vehicle and device details.
 */
public class VehicleDetailBean extends ResultBean {

    public String vehType;//车系
    public String plateNo;//车牌号
    public String ownerName;//车主
    public String vehColor;//车辆颜色
    public String ownerTell;//电话
    public String groupName;//分组
    public String endServiceDate;//到期日
    public String terNo;//设备号
    public String terType;//设备型号
    public String SIM;//sim卡
    public String installDate;//安装日期
}
