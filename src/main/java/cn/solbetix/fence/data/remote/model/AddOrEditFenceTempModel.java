/*
 * Flat request body for adding or editing a fence, filled from a FenceBean by addParam before it
 * is sent.
 */
package cn.solbetix.fence.data.remote.model;

import cn.solbetix.base.bean.FenceBean;

import com.google.gson.Gson;

public class AddOrEditFenceTempModel {
	public int AlarmType;
	public String FenceName;
	public String FenceScene;
	public int FenceType;
	public String MRegion;
	public long IMEI;
	public int MapType;
	public int FenceId;
	public String TimingRange;
	public String Remark;

	/**
	 * Copies every field across, and turns the region into JSON text.
	 */
	public void addParam(FenceBean fenceBean){
		this.IMEI = fenceBean.IMEI;
		this.MapType = fenceBean.MapType;
		this.FenceId = fenceBean.FenceId;
		this.FenceName = fenceBean.FenceName;
		this.FenceScene = fenceBean.FenceScene;
		this.FenceType = fenceBean.FenceType;
		// The region goes into the body as a JSON string nested inside the outer JSON, not as an
		// object.
		this.MRegion = new Gson().toJson(fenceBean.MRegion);
		this.AlarmType = fenceBean.AlarmType;
		this.TimingRange = fenceBean.TimingRange;
		this.Remark = fenceBean.Remark;
	}
}
