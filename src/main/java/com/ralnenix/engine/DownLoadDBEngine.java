/*
 * Stores the download queue in the downings table, keyed by radioid, through the inherited db.
 * Each read or write runs in a transaction. It can also move a finished entry from downings into
 * localaudios. save, updateDuration, updateState and deleteObj mark the transaction successful in
 * finally, so statements that ran before an exception stay committed, while delete commits only
 * when every statement succeeds.
 */
package com.ralnenix.engine;

import android.database.Cursor;
import android.database.SQLException;

import com.ralnenix.model.DownModel;
import com.ralnenix.model.LocalModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载列表数据库操作
 */
public class DownLoadDBEngine extends DBEngine {

	/**
	 * Inserts one row per model with its id, name, total length and state.
	 */
	public static void save(List<DownModel> downmodels) {
		String sql = "insert into downings(radioid,name,duration,state) values(?,?,?,?)";
		db.beginTransaction();
		DownModel dm;
		try {
			for (int i = 0; i < downmodels.size(); i++) {
				dm = downmodels.get(i);
				db.execSQL(
						sql,
						new String[] { String.valueOf(dm.id),dm.name,String.valueOf(dm.duration),String.valueOf(dm.state)});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}	
	}
	
	/**
	 * Updates only the duration column, matched by radioid, for each model.
	 */
	public void updateDuration(List<DownModel> downmodels) {
		String sql = "update downings set duration = ? where radioid = ?";
		db.beginTransaction();
		DownModel dm;
		try {
			for (int i = 0; i < downmodels.size(); i++) {
				dm = downmodels.get(i);
				db.execSQL(
						sql,
						new String[] {String.valueOf(dm.duration),String.valueOf(dm.id)});
				
			}
		} catch (SQLException e) {
			e.printStackTrace(); 
		}
		finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	
	/**
	 * Returns rows in ascending id order; any exception is swallowed, leaving the list empty or
	 * holding the rows read so far.
	 */
	public ArrayList<DownModel> getdownloadlist() {
		ArrayList<DownModel> downmodels = new ArrayList<DownModel>();
		try {
			Cursor cursor;
			String sql = "select radioid , name ,duration,state from downings ORDER BY  id asc ";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				DownModel dm = new DownModel();
				int id = cursor.getInt(cursor.getColumnIndex("radioid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				int duration = cursor.getInt(cursor.getColumnIndex("duration"));
				int state = cursor.getInt(cursor.getColumnIndex("state"));

				dm.id = id;
				dm.name = name;
				dm.duration = duration;
				dm.state = state;
				downmodels.add(dm);
			}
			cursor.close();
		} catch (Exception e) {
	
		}
		return downmodels;
	}
	
	/**
	 * Each map key is a radioid and its value becomes that row's state.
	 */
	public void updateState (HashMap<Integer,Integer> data){
		db.beginTransaction();
		try {
			for (Integer key : data.keySet()) {
				int value = data.get(key).intValue();
				String sql = "update downings set state=? where radioid =?";
				db.execSQL(sql,new Object[] { String.valueOf(value),
					String.valueOf(key) });
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
		
	}

	/**
	 * Returns downloadsize from the last matching row, or 0 when none matches or the query fails.
	 */
	public int getDownLoadData(int programid) {
		int downloadsize=0;
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String sql = "select radioid ,name ,downloadsize,state from downings where radioid = ?";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(programid)});
			while (cursor.moveToNext()) {
			downloadsize = cursor.getInt(cursor.getColumnIndex("downloadsize"));
		}
		db.setTransactionSuccessful();
		} catch (Exception e) {
			
		} finally {
			if (cursor != null)
				cursor.close();
			db.endTransaction();
		}
		return downloadsize;
	}
	
	/**
	 * Like getDownLoadData, but returns the state column, with 0 when no row matches.
	 */
	public int getDownLoadDataState(int programid) {
		int state=0;
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String sql = "select radioid ,name ,downloadsize,state from downings where radioid = ?";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(programid)});
			while (cursor.moveToNext()) {
			state = cursor.getInt(cursor.getColumnIndex("state"));
			
		}
		db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (cursor != null)
				cursor.close();
			db.endTransaction();
		}
		return state;
	}
	
	/**
	 * 删除正在下载的电台
	 * @param programids
	 */
	public void delete(ArrayList<Integer> programids) {
		try {
			 db.beginTransaction(); 
			String sql = "delete from downings where radioid = ?";
			for(int i=0;i<programids.size();i++){
				db.execSQL(sql,
						new String[] { String.valueOf(programids.get(i))});
			}
			
		 // Reached only after every delete has run, so an SQLException rolls back the whole batch.
		 db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}
	
	/**
	 * Moves an entry by inserting it into localaudios and deleting it from downings within one
	 * transaction.
	 */
	public void deleteObj(LocalModel lm){
		db.beginTransaction();
		String del = "delete from downings where radioid = ?";
		String insert = "insert into localaudios(radioid,name , path,lrcpath) values(?,?,?,?)";
		try {
			db.execSQL(insert, new String[] { String.valueOf(lm.id),lm.name,lm.path,lm.lrcPath });
			db.execSQL(del,new String[] { String.valueOf(lm.id) });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

}
