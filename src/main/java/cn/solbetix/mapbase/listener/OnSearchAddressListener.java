/*
 * Address search callback: success hands back a list of Address, and failure passes no data.
 */
package cn.solbetix.mapbase.listener;

import cn.solbetix.base.bean.Address;

import java.util.List;

public interface OnSearchAddressListener {
    /** <h2>如果未找到，通过此方法回调</h2>*/
    void fail();

    /** <h2>如果找到，通过此方法回调，返回 List&lt;Address&gt;.</h2>*/
    void success(List<Address> object);
}
