/*
 * Gives the device-list response a concrete BaseModel subclass whose data is DataBean, holding a
 * total count, device items and menu items.
 */
package cn.solbetix.device.data.remote.model;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.Menu;

import java.util.List;

public class DeviceListModel extends BaseModel<DeviceListModel.DataBean> {

  public static class DataBean {
    public int TotalCount;
    public List<Device> TerItems;
    public List<Menu> FunItems;
  }
}
