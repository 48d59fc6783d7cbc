/*
 * Fence edit body carrying the account credentials, the terminal id, the alarm type and a nested
 * ModelBean with the region strings.
 */
package cn.solbetix.fence.data.remote.request;

public class EditFenceModel {

	public String account;

	public ModelBean model;

	public String password;

	public int alarmType;

	public long terId;//终端id

	public static class ModelBean {
		public String BRegion;
		public String CreateUser;
		public String FenceType;
		public String MRegion;
		public String Name;
		public int FenceId;
		public String UpdateUser;
	}
}
