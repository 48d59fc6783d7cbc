/*
 * Response model whose BaseModel payload is a DataBean holding a total count and a list of
 * sign-status items.
 */
package cn.solbetix.statistics.data.remote.model;

import cn.solbetix.base.base.BaseModel;

import java.util.List;

public class SignListModel extends BaseModel<SignListModel.DataBean> {

    public static class DataBean {
        public int TotalCount;
        public List<SignStatusModel> Items;
    }
}
