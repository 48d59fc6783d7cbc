/*
 * Adds nothing to the push SDK's PushService; all its behaviour is inherited.
 */
package cn.solbetix.msg.service;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService {
}
