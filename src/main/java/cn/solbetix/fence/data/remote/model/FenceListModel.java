/*
 * Fence list entry pairing a FenceBean with its alarm type and id.
 */
package cn.solbetix.fence.data.remote.model;

import cn.solbetix.base.bean.FenceBean;

/**
 * 围栏列表
 */

public class FenceListModel {
	public int AlarmType;
	public FenceBean Fence;
	public int FenceId;
}
