/*
 * Callbacks receiving either one RealInfoBean or a string-keyed map of them.
 */
package com.eltaza.interfas;

import com.eltaza.bean.RealInfoBean;

import java.util.HashMap;

public interface  RealInfoListener {

	void vehicle(RealInfoBean info);
	
	void vehicles(HashMap<String, RealInfoBean> map);

}
