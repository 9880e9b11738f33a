/*
 * Lists the request paths for the server's endpoints, one constant per call, grouped by the
 * feature named in each trailing note.
 */
package com.eltaza.data;

public class NetUrl {
	
	/**
	 * Each path starts with a slash and ends with '?', so a caller can append its query parameters
	 * straight after it.
	 */
	public static final String			GetConfig					= "/getConfig?";									// 查询服务器参数配置
	
	public static final String			UserLogin					= "/userLogin?";									// 用户登陆
	public static final String			FormMileage					= "/formMileage?";									// 仪表盘,里程油耗
	public static final String			FormTrack					= "/formTrack?";									// 仪表盘,行车轨迹
	public static final String			FormOil						= "/formOil?";										// 仪表盘,耗油量
	public static final String			VehicleGroup				= "/vehicleGroup?";									// 获取车辆,分组
	public static final String			VehicleDetail				= "/vehicleDetail?";								// 获取车辆,详细
	public static final String			UpdateData					= "/updateVehicleData?";							// 车辆信息维护,修改
	public static final String			RepairsReport				= "/repairsReport?";								// 车辆保养,提交保养
	public static final String			RepairsNotes				= "/repairsNotes?";									// 车辆保养,保养记录
	
}
