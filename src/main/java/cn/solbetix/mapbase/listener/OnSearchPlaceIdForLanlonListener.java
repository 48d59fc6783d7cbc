/*
 * Address pick callback: success hands back one Address, and failure passes nothing.
 */
package cn.solbetix.mapbase.listener;

import cn.solbetix.base.bean.Address;

public interface OnSearchPlaceIdForLanlonListener {
    /** <h2>地址拾取成功回调，返回 {@link Address}.</h2>*/
    void success(Address place);

    /** <h2>地址拾取失败回调</h2>*/
    void fail();
}
