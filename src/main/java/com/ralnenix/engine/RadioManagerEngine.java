/*
 * Supplies radio categories and stations, mixing built-in entries with rows of the CLASSIFICATION
 * and RADIO tables reached through the db field inherited from DBEngine. Built-in categories carry
 * ids 1 to 3 and are followed by table rows; a station's parentid links it to a category id. Each
 * write wraps its statements in a transaction, and a SQLException is printed and not rethrown, so
 * callers get no failure signal.
 */
package com.ralnenix.engine;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.ralnenix.model.ClassificationModel;
import com.ralnenix.model.RadioModel;
import com.ralnenix.radio.Configs;

import java.util.ArrayList;
import java.util.List;

public  class RadioManagerEngine extends DBEngine {

	/**
	 * Returns nine fixed stations of type 1 under cm.id, then a "更多..." entry with parentid -1
	 * whose type and id are left unset.
	 */
	public List<RadioModel> getInitData1(ClassificationModel cm) {
		List<RadioModel> radiomodels = new ArrayList<RadioModel>();
		RadioModel rm = new RadioModel();
		rm.name = "巨鲸音乐电台";
		rm.icon = 1;
		rm.parentid = cm.id;
		rm.info = "仅支持NET连接";
		rm.type = 1;
		rm.id = 1;
		radiomodels.add(rm);

		rm = new RadioModel();
		rm.name = "曲艺一笑箩";
		rm.icon = 40;
		rm.parentid = cm.id;
		rm.info = "支持WAP、NET连接";
		rm.type = 1;
		rm.id = 757;
		radiomodels.add(rm);

		rm = new RadioModel();
		rm.name = "乐听历史";
		rm.icon = 12;
		rm.parentid = cm.id;
		rm.info = "仅支持NET连接";
		rm.type = 1;
		rm.id = 764;
		radiomodels.add(rm);
		
		rm = new RadioModel();
		rm.name = "乐听小说";
		rm.icon = 11;
		rm.parentid = cm.id;
		rm.info = "仅支持NET连接";
		rm.type = 1;
		rm.id = 765;
		radiomodels.add(rm);

		rm = new RadioModel();
		rm.name = "Billboard单曲榜";
		rm.icon = 20;
		rm.parentid = cm.id;
		rm.info = "仅支持NET连接";
		rm.type = 1;
		rm.id = 766;
		radiomodels.add(rm);

		rm = new RadioModel();
		rm.name = "英文热门专辑";
		rm.icon = 20;
		rm.parentid = cm.id;
		rm.info = "仅支持NET连接";
		rm.type = 1;
		rm.id = 767;
		radiomodels.add(rm);

		rm = new RadioModel();
		rm.name = "乐听相声";
		rm.icon = 20;
		rm.parentid = cm.id;
		rm.info = "仅支持NET连接";
		rm.type = 1;
		rm.id = 768;
		radiomodels.add(rm);

		rm = new RadioModel();
		rm.name = "乐听评书";
		rm.icon = 20;
		rm.parentid = cm.id;
		rm.info = "仅支持NET连接";
		rm.type = 1;
		rm.id = 769;
		radiomodels.add(rm);

		rm = new RadioModel();
		rm.name = "中文单曲排行榜";
		rm.icon = 20;
		rm.parentid = cm.id;
		rm.info = "仅支持NET连接";
		rm.type = 1;
		rm.id = 770;
		radiomodels.add(rm);
		
		rm = new RadioModel();
		rm.name = "更多...";
		rm.icon = 1;
		rm.parentid = -1;
		rm.info = "更多电台";
		radiomodels.add(rm);

		return radiomodels;
	}

	/**
	 * Only ids 1, 2 and 3 get an entry, a single "更多..." item whose info names that category; any
	 * other id gives an empty list.
	 */
	public List<RadioModel> getInitData(ClassificationModel cm) {
		List<RadioModel> radiomodels = new ArrayList<RadioModel>();
		if (cm.id == 1) {
			RadioModel rm = new RadioModel();
			rm.name = "更多...";
			// The last index of Configs.images, so the icon tracks the array's length.
			rm.icon = Configs.images.length - 1;
			rm.parentid = cm.id;
			rm.info = "音乐";
			radiomodels.add(rm);
		} else if (cm.id == 2) {
			RadioModel rm = new RadioModel();
			rm.name = "更多...";
			rm.icon = Configs.images.length - 1;
			rm.parentid = cm.id;
			rm.info = "地方";
			radiomodels.add(rm);

		} else if (cm.id == 3) {
			RadioModel rm = new RadioModel();
			rm.name = "更多...";
			rm.icon = Configs.images.length - 1;
			rm.parentid = cm.id;
			rm.info = "国际";
			radiomodels.add(rm);

		}

		return radiomodels;
	}

	/**
	 * The three built-in categories always come first, then every table row; nothing here filters
	 * rows whose id or name repeats a built-in one.
	 */
	public List<ClassificationModel> getDefalutModels() {
		List<ClassificationModel> headNameList = new ArrayList<ClassificationModel>();
		ClassificationModel cm = new ClassificationModel();

		cm.name = "音乐";
		cm.type = 0;
		cm.id = 1;
		cm.checked = false;
		headNameList.add(cm);

		cm = new ClassificationModel();
		cm.name = "地方";
		cm.type = 0;
		cm.id = 2;
		cm.checked = false;
		headNameList.add(cm);

		cm = new ClassificationModel();
		cm.name = "国际";
		cm.type = 0;
		cm.id = 3;
		cm.checked = false;
		headNameList.add(cm);
		// queryClassificationall never returns null, so addAll is always given a list.
		headNameList.addAll(queryClassificationall());
		return headNameList;
	}

	/**
	 * A separate list holding only "我的电台" with id 0, not mixed with table rows.
	 */
	public List<ClassificationModel> getDefalutClassificationModels() {
		List<ClassificationModel> headNameList = new ArrayList<ClassificationModel>();
		ClassificationModel cm = new ClassificationModel();

		cm.name = "我的电台";
		cm.type = 0;
		cm.id = 0;
		cm.checked = false;
		headNameList.add(cm);

		return headNameList;
	}

	public void insertClassification(ClassificationModel cm) {
		// cm.id is not written; only name and type are stored.
		String sql = "INSERT INTO CLASSIFICATION(name,type) values(?,?)";
		db.beginTransaction();

		try {
			db.execSQL(sql, new String[] { cm.name, String.valueOf(cm.type) });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}

	}

	/**
	 * Any exception is swallowed and the rows read so far are returned, so the result may be empty
	 * but never null.
	 */
	public List<ClassificationModel> queryClassificationall() {
		List<ClassificationModel> classificationModels = new ArrayList<ClassificationModel>();
		try {

			String sql = "SELECT id,name,type FROM CLASSIFICATION";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ClassificationModel cm = new ClassificationModel();
				cm.id = cursor.getInt(cursor.getColumnIndex("id"));
				cm.name = cursor.getString(cursor.getColumnIndex("name"));
				cm.type = cursor.getInt(cursor.getColumnIndex("type"));
				classificationModels.add(cm);
			}
			cursor.close();
		} catch (Exception e) {
		}

		return classificationModels;

	}

	public void updateClassificationName(ClassificationModel cm) {
		// Renames only; type stays as it was.
		String sql = "UPDATE CLASSIFICATION SET name = ? WHERE id = ?";
		db.beginTransaction();
		try {
			db.execSQL(sql, new String[] { cm.name, String.valueOf(cm.id) });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public void deleteClassification(ClassificationModel cm) {
		// Removes the category row alone; RADIO rows whose parentid equals this id are not touched
		// here.
		String sql = "DELETE FROM CLASSIFICATION  WHERE id = ?";
		db.beginTransaction();
		try {

			db.execSQL(sql, new String[] { String.valueOf(cm.id) });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public void insertRadio(RadioModel radioModel) {
		// The model's id is stored in the radioid column, which queryRadioAll maps back to id.
		String sql = "INSERT INTO RADIO(radioid,parentid,name,type,info,icon) values(?,?,?,?,?,?)";
		db.beginTransaction();
		try {
			db.execSQL(sql, new String[] {
					String.valueOf(radioModel.id),
					String.valueOf(radioModel.parentid), radioModel.name,
					String.valueOf(radioModel.type), radioModel.info,
					String.valueOf(radioModel.icon) });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}

	}

	/**
	 * All inserts share one transaction; a SQLException stops the loop, so later items in the list
	 * are not inserted. An empty list runs no statement.
	 */
	public void insertRadioList(List<RadioModel> radioModels) {

		String sql = "INSERT INTO RADIO(radioid,parentid,name,type,info,icon) values(?,?,?,?,?,?)";
		db.beginTransaction();
		try {
			RadioModel radioModel = null;
			for (int i = 0; i < radioModels.size(); i++) {
				radioModel = radioModels.get(i);
				db.execSQL(
						sql,
						new String[] { String.valueOf(radioModel.id),
								String.valueOf(radioModel.parentid),
								radioModel.name,
								String.valueOf(radioModel.type), radioModel.info,
								String.valueOf(radioModel.icon) });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Unlike queryClassificationall, any exception returns null, so callers must check for it.
	 */
	public List<RadioModel> queryRadioAll(ClassificationModel cm) {
		try {

			String sql = "SELECT radioid,parentid,name,type,info,icon FROM RADIO WHERE parentid = ?";
			List<RadioModel> list = new ArrayList<RadioModel>();
			Cursor cursor = db.rawQuery(sql,
					new String[] { String.valueOf(cm.id) });
			while (cursor.moveToNext()) {
				RadioModel rm = new RadioModel();
				rm.id = cursor.getInt(cursor.getColumnIndex("radioid"));
				rm.name = cursor.getString(cursor.getColumnIndex("name"));
				rm.type = cursor.getInt(cursor.getColumnIndex("type"));
				rm.parentid = cursor.getInt(cursor.getColumnIndex("parentid"));
				rm.info = cursor.getString(cursor.getColumnIndex("info"));
				rm.icon = cursor.getInt(cursor.getColumnIndex("icon"));
				list.add(rm);
			}
			cursor.close();
			return list;
		} catch (Exception e) {
			// Logs a fixed text only; the exception itself is not logged.
			Log.i("RadioManagerEngine", "queryRadioAll error " + "719");
		}
		return null;

	}

	public void deleteRadioList(List<RadioModel> models) {
		// Both radioid and parentid must match, so the same station saved under another category
		// stays.
		String sql = "DELETE FROM RADIO  WHERE radioid = ? and parentid = ?";
		db.beginTransaction();
		try {
			RadioModel rm = null;
			for (int i = 0; i < models.size(); i++) {
				rm = models.get(i);
				db.execSQL(sql,
						new String[] { String.valueOf(rm.id),
								String.valueOf(rm.parentid) });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public void updateIconList(List<RadioModel> models) {
		// Matches on radioid only, so the icon changes in every category that holds that station.
		String sql = "UPDATE RADIO SET icon = ? WHERE radioid = ?";
		db.beginTransaction();
		try {
			RadioModel rm = null;
			for (int i = 0; i < models.size(); i++) {
				rm = models.get(i);
				db.execSQL(sql,
						new String[] { String.valueOf(rm.icon),
								String.valueOf(rm.id) });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Returns 0 when no row matches or the query fails; with several rows of the same name the
	 * last one read wins.
	 */
	public Integer getIdByName(String name) {
		String sql = "SELECT id,name,type FROM CLASSIFICATION WHERE name = ?";
		int id = 0;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { name });
			while (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		return id;
	}
}
