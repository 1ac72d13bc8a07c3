/*
 * Stores, lists and removes locally saved audio records in the localaudios table through the db
 * field from DBEngine. Listing rebuilds LocalModel objects with checked cleared. Deletion works by
 * radioid and also removes each matching record's file.
 */
package com.ralnenix.engine;

import android.database.Cursor;

import com.ralnenix.model.LocalModel;
import com.ralnenix.utils.Utils;

import java.util.ArrayList;

public class LocalEngine extends DBEngine {
	/**
	 * All bound values are passed as strings. An exception from execSQL is only printed, so the
	 * caller gets no sign that the row was not stored.
	 */
	public static void  insert(LocalModel lm)
	{
		String sql = "insert into localaudios(radioid,name , path,lrcpath,headerSize,packageSize,bitRate) values(?,?,?,?,?,?,?)";
		db.beginTransaction();  //手动设置开始事务 
		  try{ 
			  db.execSQL(sql,new String[]{String.valueOf(lm.id),lm.name,lm.path,lm.lrcPath,String.valueOf(lm.headerSize),String.valueOf(lm.packageSize),String.valueOf(lm.bitRate)});
		    db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交  
		  }catch(Exception e)
		  {
			  e.printStackTrace();
		  }finally{
		    db.endTransaction(); //处理完成  
		  }
	}
	/**
	 * Rows are ordered by the table's id column, not by radioid. On an error the method returns
	 * the rows read so far, possibly none, and never null.
	 */
	public static ArrayList<LocalModel> querylist()
	{ArrayList<LocalModel> lists = new ArrayList<LocalModel>();
		try
		{
			
			String sql = "select radioid,name,path,lrcpath,headerSize,packageSize,bitRate from localaudios order by id asc";
			Cursor cursor=db.rawQuery(sql,null);
		
	        while (cursor.moveToNext()) {
			LocalModel lm = new LocalModel();
			lm.id = cursor.getInt(cursor.getColumnIndex("radioid"));
			lm.name = cursor.getString(cursor.getColumnIndex("name"));
			lm.path =cursor.getString(cursor.getColumnIndex("path"));
			lm.lrcPath  = cursor.getString(cursor.getColumnIndex("lrcpath"));
			lm.headerSize = cursor.getInt(cursor.getColumnIndex("headerSize"));
			lm.packageSize = cursor.getInt(cursor.getColumnIndex("packageSize"));
			lm.bitRate = cursor.getInt(cursor.getColumnIndex("bitRate"));
			lm.checked = false;
				lists.add(lm);
	        }
	        cursor.close();
		return lists;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return lists;
		
	}
	/**
	 * Returns one radioid per row, with duplicates kept. The other selected columns are not read.
	 */
	public static ArrayList<Integer> querylistId()
	{ArrayList<Integer> lists = new ArrayList<Integer>();
		try
		{
			
			String sql = "select radioid,name,path,lrcpath from localaudios";
			Cursor cursor=db.rawQuery(sql,null);
		
	        while (cursor.moveToNext()) {
			
			int id = cursor.getInt(cursor.getColumnIndex("radioid"));
			
				lists.add(id);
	        }
	        cursor.close();
		return lists;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return lists;
		
	}
	/**
	 * For each id, the files of all rows with that radioid are deleted first, then the rows
	 * themselves. File deletion happens outside the database and is not undone by a rollback.
	 */
	public static void delete(ArrayList<Integer> delIds)
	{
		String queryPath = "select radioid,name,path,lrcpath from localaudios where radioid = ? ";
		String sql = "delete from localaudios where radioid = ?";
		
		db.beginTransaction();  //手动设置开始事务 

		for (int i = 0; i < delIds.size(); i++) {
			Cursor cursor = db.rawQuery(queryPath, new String[]{String.valueOf(delIds.get(i))});
			
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex("path"));//删除文件
				Utils.deleteFile(path);
			}
			cursor.close();

			db.execSQL(sql, new String[]{String.valueOf(delIds.get(i))});
		}
		db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交  
		db.endTransaction(); //处理完成  
	}
}
