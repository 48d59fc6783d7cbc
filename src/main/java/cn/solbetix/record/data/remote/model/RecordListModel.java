/*
 * One page of recordings from the paged query, with TotalCount giving the size of the whole
 * result.
 */
package cn.solbetix.record.data.remote.model;

import cn.solbetix.record.data.local.Record;

import java.util.List;

public class RecordListModel {
    public List<Record> Items;
    public int TotalCount;
}
