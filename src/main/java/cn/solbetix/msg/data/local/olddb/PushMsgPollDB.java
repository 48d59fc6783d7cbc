/*
 * Opens a local SQLite database at schema version 3 that holds one table of pushed alarm records.
 * Every column is text except the isRead integer flag. onCreate builds the table, and onUpgrade
 * either adds the version-3 columns to a version-2 table or drops and rebuilds it.
 */
package cn.solbetix.msg.data.local.olddb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushMsgPollDB extends SQLiteOpenHelper{
	
    public PushMsgPollDB(Context context){
    	
      // Passing null as the factory gives the default cursor. SQLiteOpenHelper compares the
      // version 3 passed here with the stored version to choose between onCreate and onUpgrade.
      super(context, "poll_get_pushmsg.db",null,3);   
    }
    

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this again after dropping the table, and it makes a
		// repeated call harmless.
		db.execSQL("create table IF NOT EXISTS PushMsg_table  ("
    			+ "AlarmId varchar(20),"
    			+ "TotalItems varchar(20),"
    			+ "userid varchar(20) not null,"
    			+ "TerId varchar(20) not null,"
    			+ "IMEI varchar(50) not null,"
    			+ "AlarmCode varchar(50) not null,"
    			+ "AlarmContent varchar(255) not null, "
    			+ "AlarmTime varchar(100) not null, "
    			+ "StartTime varchar(100), "
    			+ "EndTime varchar(100), "
    			+ "IntervalDesc varchar(20), "
    			+ "CreateTime varchar(100) not null, "
    			+ "Remark varchar(100) , "
    			+ "TerName varchar(20)  not null,"
    			+ "Longitude varchar(30),"
    			+ "Latitude varchar(30),"
    			+ "MLongitude varchar(30),"
    			+ "MLatitude varchar(30),"
    			+ "BLongitude varchar(30),"
    			+ "BLatitude varchar(30),"
    			+ "PushContent varchar(255),"
    			+ "isRead integer)");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stored rows survive only the exact step from 2 to 3. These ALTERs add the columns that
		// version 3 has beyond version 2, and each added column is nullable.
		if (oldVersion == 2 && newVersion == 3 ){
			db.execSQL("ALTER TABLE PushMsg_table" + " ADD AlarmTime" + " varchar(100)");
			db.execSQL("ALTER TABLE PushMsg_table" + " ADD Longitude" + " varchar(30)");
			db.execSQL("ALTER TABLE PushMsg_table ADD Latitude" + " varchar(30)");
			db.execSQL("ALTER TABLE PushMsg_table ADD MLongitude" + " varchar(30)");
			db.execSQL("ALTER TABLE PushMsg_table ADD MLatitude" + " varchar(30)");
			db.execSQL("ALTER TABLE PushMsg_table ADD BLongitude" + " varchar(30)");
			db.execSQL("ALTER TABLE PushMsg_table ADD BLatitude" + " varchar(30)");
			db.execSQL("ALTER TABLE PushMsg_table ADD PushContent" + " varchar(255)");
		}else{
			// Any other pair of versions, for example 1 to 3, drops the table with all its rows
			// and rebuilds it with the version-3 schema.
			db.execSQL("drop table PushMsg_table");
			this.onCreate(db);
		}
		
	}

}
