/*
 * Keeps the logged-in user's data for the process in one lazily created instance: the user record,
 * vehicle lists and maps, selected vehicle ids and track notes. Most getters create an empty
 * collection on first use. getMapVehicles and getTrackNotes return whatever was last set, which
 * may be null. clean drops the instance, so the next getInstance starts empty.
 */
package com.eltaza.data;

import android.app.Activity;
import android.content.Intent;

import com.activity.main.WelcomeActivity;
import com.eltaza.bean.TrackItemBean;
import com.eltaza.bean.UserBean;
import com.eltaza.bean.VehiclesBean;
import com.eltaza.util.ActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSession {
	
	private static UserSession	session;
	
	private Map<String, VehiclesBean>	mapVehiclesByPlateNo;
	private Map<String, VehiclesBean>	mapVehicles;
	public List<String>					selctedVids;
	private List<VehiclesBean>			listVehicles;
	
	private UserBean					userBean;
	private List<TrackItemBean>			trackNotes;
	
	
	public static UserSession getInstance() {
		
		if (session == null) {
			session = new UserSession();
		}
		
		return session;
	}
	
	
	/**
	 * When no user is set, the activity captured first runs
	 * ActivityManager.exitWithoutLastActivity, then launches WelcomeActivity and finishes itself.
	 * Null is still returned, so callers must cope with it.
	 */
	public UserBean getUserBean() {
		
		if (userBean == null) {
			
			// 防遗留Activity
			Activity last = ActivityManager.getLastActivity();
			ActivityManager.exitWithoutLastActivity();
			if(last != null) {
				last.startActivity(new Intent(last, WelcomeActivity.class));
				last.finish();
			}
		}
		
		return userBean;
	}
	
	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}
	
	public Map<String, VehiclesBean> getMapVehiclesByPlateNo() {
		
		if (mapVehiclesByPlateNo == null) {
			mapVehiclesByPlateNo = new HashMap<String, VehiclesBean>();
		}
		
		return mapVehiclesByPlateNo;
	}
	
	public void setMapVehiclesByPlateNo(Map<String, VehiclesBean> mapVehiclesByPlateNo) {
		this.mapVehiclesByPlateNo = mapVehiclesByPlateNo;
	}
	
	public void setMapVehicles(Map<String, VehiclesBean> mapVehicles) {
		this.mapVehicles = mapVehicles;
	}
	
	public Map<String, VehiclesBean> getMapVehicles() {
		return mapVehicles;
	}
	
	public List<String> getSelctedVids() {
		
		if (selctedVids == null) {
			selctedVids = new ArrayList<String>();
		}
		
		return selctedVids;
	}
	
	/**
	 * Swaps in a new list instead of clearing, so a list obtained earlier from getSelctedVids
	 * keeps its old ids.
	 */
	public void cleanSelctedVids() {
		selctedVids = new ArrayList<String>();
	}
	
	public void addSelctedVid(String vid) {
		
		if (selctedVids == null) {
			selctedVids = new ArrayList<String>();
		}
		
		// Keeps ids unique: adding the same vid twice leaves one entry.
		if(!selctedVids.contains(vid)) {
			selctedVids.add(vid);
		}
	}
	
	public void removeSelctedVid(String vid) {
		
		if (selctedVids != null && selctedVids.contains(vid)) {
			selctedVids.remove(vid);
		}
		
	}
	
	public List<TrackItemBean> getTrackNotes() {
		return trackNotes;
	}
	
	public void setTrackNotes(List<TrackItemBean> trackNotes) {
		this.trackNotes = trackNotes;
	}
	
	
	
	public List<VehiclesBean> getListVehicles() {
		
		if (listVehicles == null) {
			listVehicles = new ArrayList<VehiclesBean>();
		}
		
		return listVehicles;
	}
	
	public void setListVehicles(List<VehiclesBean> listVehicles) {
		this.listVehicles = listVehicles;
	}
	
	/**
	 * Only the static reference is cleared, so objects already holding this instance still see its
	 * old data.
	 */
	public void clean() {
		session = null;
	}
	
}
