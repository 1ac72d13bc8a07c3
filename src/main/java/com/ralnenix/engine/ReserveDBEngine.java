/*
 * Stores reservations in the reserveings table and reads them back. Each row pairs a story (its
 * id, its name, and its date as the long from story.toLong()) with the parent's id, name, type and
 * icon plus a type value. save, updateState and delete find rows by storyid together with
 * storydate, while updateIcon and deleteParentid find them by parentid. Each write method runs its
 * statements inside one transaction on the db handle inherited from DBEngine.
 */
package com.ralnenix.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ralnenix.model.ProgramModel;
import com.ralnenix.model.ReserveModel;
import com.ralnenix.utils.LogInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReserveDBEngine extends DBEngine {

	public ReserveDBEngine() {
	}

	/**
	 * 保存预约
	 * 
	 * @param rm
	 */
	public void save(ReserveModel rm) {
		try {
			db.beginTransaction();// 开始事务
			boolean isFind = false;
			// Every row is scanned here rather than filtered in SQL. A reservation counts as
			// already saved when both storyid and storydate equal the new story's, so saving the
			// same story twice adds only one row.
			Cursor c = db.query("reserveings", new String[] { "parentid",
					"parentname", "type", "parenttype", "icon", "storyid",
					"storyname", "storydate" }, null, null, null, null, null);
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("storyid"));
				long date = c.getLong(c.getColumnIndex("storydate"));
				if (id == rm.story.id && date == rm.story.toLong()) {
					isFind = true;
					break;
				}
			}
			if (!isFind) {
				ContentValues cv = new ContentValues();
				cv.put("storydate", rm.story.toLong());
				cv.put("storyname", rm.story.name);
				cv.put("storyid", rm.story.id);
				cv.put("type", rm.type);
				cv.put("parenttype", rm.parentType);
				cv.put("icon", rm.icon);
				cv.put("parentname", rm.parentName);
				cv.put("parentid", rm.parentId);
				db.insert("reserveings", null, cv);
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();// 提交事务
			db.endTransaction();
		}
	}

	/**
	 * 获取记录
	 * 
	 * @return
	 * 
	 * */
	public ArrayList<ReserveModel> getReserveList() {
		ArrayList<ReserveModel> rmList = new ArrayList<ReserveModel>();
		try {
			// Sorted by storydate ascending, so the returned list starts with the earliest stored
			// date.
			Cursor c = db.query("reserveings", new String[] { "parentid",
					"parentname", "type", "parenttype", "icon", "storyid",
					"storyname", "storydate" }, null, null, null, null,
					"storydate asc");
			while (c.moveToNext()) {
				ReserveModel rm = new ReserveModel();
				ProgramModel pm = new ProgramModel();
				int parentid = c.getInt(c.getColumnIndex("parentid"));
				String parentname = c.getString(c.getColumnIndex("parentname"));
				int parenttype = c.getInt(c.getColumnIndex("parenttype"));
				int type = c.getInt(c.getColumnIndex("type"));
				int icon = c.getInt(c.getColumnIndex("icon"));
				// Read as text so it can be cut by position: characters 0-3 give the year, 4-5 the
				// month, 6-7 the day, 8-9 the hour and 10-11 the minutes.
				String storydate = c.getString(c.getColumnIndex("storydate"));
				int storyid = c.getInt(c.getColumnIndex("storyid"));
				String storyname = c.getString(c.getColumnIndex("storyname"));
				// Rows whose date text is shorter than 12 characters are skipped and never reach
				// the list.
				if (storydate.length() >= 12) {
					pm.year = Integer.parseInt(storydate.substring(0, 4));
					pm.month = Integer.parseInt(storydate.substring(4, 6));
					pm.day = Integer.parseInt(storydate.substring(6, 8));
					pm.hour = Integer.parseInt(storydate.substring(8, 10));
					pm.mins = Integer.parseInt(storydate.substring(10, 12));

					pm.id = storyid;
					pm.name = storyname;

					rm.parentId = parentid;
					rm.parentName = parentname;
					rm.parentType = parenttype;
					rm.type = type;
					rm.icon = icon;
					rm.story = pm;
					rmList.add(rm);
				}
			}
			c.close();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return rmList;

	}

	/**
	 * 更新预约状态
	 * */
	public void updateState(List<ReserveModel> list) {
		db.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				ReserveModel rm = list.get(i);
				// Sets type on each row matching the story's id and date. A model with no matching
				// row changes nothing.
				db.execSQL(
						"update reserveings set type=? where storyid =? and storydate=?",
						new Object[] { String.valueOf(rm.type),
								String.valueOf(rm.story.id),
								String.valueOf(rm.story.toLong()) });
			}
		} catch (Exception e) {
			LogInfo.LogOut("updatestate ------------" + e.toString());
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public void updateIcon(HashMap<Integer, Integer> data) {
		db.beginTransaction();
		try {
			// Each key is a parentid and its value is the new icon, so every reservation under
			// that parent gets the same icon.
			for (Integer key : data.keySet()) {
				int value = data.get(key);
				db.execSQL("update reserveings set icon=? where parentid=?",
						new Object[] { String.valueOf(value),
								String.valueOf(key), });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * 删除预约信息
	 * */
	public void delete(ArrayList<ReserveModel> programids) {
		try {
			db.beginTransaction();
			for (int i = 0; i < programids.size(); i++) {

				db.delete("reserveings", "storyid=? and storydate=?",
						new String[] { String.valueOf(programids.get(i).story.id),
								String.valueOf(programids.get(i).story.toLong()) });
			}
			// This is only reached after every delete has run, so an exception rolls back the
			// whole batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteParentid(HashMap<Integer, Integer> parentids) {
		try {
			db.beginTransaction();
			for (Integer key : parentids.keySet()) {

				// Rows are matched against the map's values, not its keys; the keys only drive the
				// iteration. As in delete, the batch commits only if every statement succeeds.
				db.delete("reserveings", "parentid=?",
						new String[] { String.valueOf(parentids.get(key)) });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

}
