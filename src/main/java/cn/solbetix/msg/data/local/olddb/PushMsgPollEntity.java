/*
 * A Serializable holder for one pushed alarm record. Its fields mirror the PushMsg_table columns,
 * but ids are long and coordinates are double rather than the table's text.
 */
package cn.solbetix.msg.data.local.olddb;

import java.io.Serializable;

public class PushMsgPollEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public long AlarmId;
	public long TerId;
	public String IMEI;
	public String AlarmCode;
	public String AlarmContent;
	public String AlarmTime;
	public String StartTime;
	public String EndTime;
	public String IntervalDesc;
	public String CreateTime;
	public String Remark;
	public String TerName;
	public double Longitude;
	public double Latitude;
	public double MLongitude;
	public double MLatitude;
	public double BLongitude;
	public double BLatitude;
	public String PushContent;
	/**
	 * TotalItems and isRead are private and are reached only through the accessors below. isRead
	 * matches the table's integer column.
	 */
	private int TotalItems;
	private int isRead;
	
	
	public int getTotalItems() {
		return TotalItems;
	}
	public void setTotalItems(int totalItems) {
		this.TotalItems = totalItems;
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	
	@Override
	public String toString() {
		return "PushMsgPollEntity [AlarmId=" + AlarmId + ", TerId=" + TerId + ", II=" + IMEI + ", AlarmCode="
				+ AlarmCode + ", AlarmContent=" + AlarmContent
				+ ", StartTime=" + StartTime + ", EndTime=" + EndTime + ", IntervalDesc="
				+ IntervalDesc + ", CreateTime=" + CreateTime + ", Remark=" + Remark + ", TN="
				+ TerName + ", isRead=" + isRead + ", TotalItems="
				+ TotalItems + "]";
	}
	
	
}
