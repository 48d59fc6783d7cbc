/*
 * Named subclass that fixes Data to a list of Alarm, so Gson can parse it from AlarmModel.class
 * without a TypeToken.
 */
package cn.solbetix.msg.data.remote.model;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.msg.data.local.Alarm;

import java.util.List;

public class AlarmModel extends BaseModel<List<Alarm>> {
}
