/*
 * Statistics reply: a BaseModel whose data type is a list of FenceDateBean, plus a separate
 * FenceDateList field.
 */
package cn.solbetix.fence.data.remote.model;

import cn.solbetix.base.base.BaseModel;

import java.util.List;

public class FenceStatisticsModel extends BaseModel<List<FenceStatisticsModel.FenceDateBean>> {

	public List<FenceDateBean> FenceDateList;

	public static class FenceDateBean {
		public String Icon;
		public long II;
		public int RS;
		public String TN;
		public int FC;
	}
}
