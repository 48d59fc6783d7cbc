/*
 * Serializable alarm settings of one user: the do-not-disturb time and the user's list of alarm
 * subscriptions.
 */
package cn.solbetix.msg.data.remote.model;

import java.io.Serializable;
import java.util.List;

public class AlarmSettingModel implements Serializable {
    public String UserId;
    public String NoDisturbTime;
    public List<AlarmSubscriptionModel> AlarmSubscriptionModels;
}
