/*
 * Body identifying one fence, by id and IMEI, to delete.
 */
package cn.solbetix.fence.data.remote.request;

public class DeleteFenceModel {
	public int FenceId;
	public long IMEI;
}
