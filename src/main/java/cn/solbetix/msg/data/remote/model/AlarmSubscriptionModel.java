/*
 * Serializable entry for one alarm subscription, holding its id, its name and an integer push tag.
 */
package cn.solbetix.msg.data.remote.model;

import java.io.Serializable;

public class AlarmSubscriptionModel implements Serializable {
    public int AmId;
    public String AlarmName;
    public int PushTag;
}
