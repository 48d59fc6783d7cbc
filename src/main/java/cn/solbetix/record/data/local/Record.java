/*
 * Room entity for table tb_record; FileName is the primary key, so inserting a record with an
 * existing FileName replaces that row under the DAO's REPLACE strategy.
 */
package cn.solbetix.record.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/*类注释
 * <b>包名:</b>cn.solbetix.record.data.local<br>
 * <b>类名:</b>Record<br>
 *
 * */
@Entity(tableName = "tb_record")
public class Record {
    @PrimaryKey
    @NonNull
    public String FileName;
    public int FileId;
    public String FilePath;
    public int FileSize;
    public String Title;
    public String CreateTime;
    public String content;
    public boolean isRead;
    public long terId;

}
