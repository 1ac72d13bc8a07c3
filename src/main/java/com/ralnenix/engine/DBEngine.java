/*
 * Holds one process-wide SQLite handle on a fixed SD-card path, opened when the class is first
 * loaded. The static block first tries to open an existing file read-write. Only if that throws
 * does it open-or-create the file and run the table-creation methods in sequence, so tables are
 * created only for a file that could not be opened. Each creation method catches and logs its own
 * error, so one failure does not stop the rest. close shuts the shared handle.
 */
package com.ralnenix.engine;

import android.database.sqlite.SQLiteDatabase;

import com.ralnenix.utils.LogInfo;

public class DBEngine {
    public static final String TAG = "DBEngine";
    /**
     * Shared by all the static methods and assigned only by the static initializer.
     */
    static SQLiteDatabase db;

    static{
        try{
            db = SQLiteDatabase.openDatabase("/sdcard/ChinaRadio/tldb.db", null, SQLiteDatabase.OPEN_READWRITE);
            LogInfo.LogOut(TAG+" open db");
        }
        catch(Exception e){
            LogInfo.LogOut(TAG+" open db error and create db start ");
            // Any exception thrown here escapes the static initializer; Java reports that as
            // ExceptionInInitializerError and the class cannot be used afterwards.
            db = SQLiteDatabase.openOrCreateDatabase("/sdcard/ChinaRadio/tldb.db", null);
            createTableDowning();
            createTableLocal();
            createTableFavorites();
            createTableClassification();
            createTableRadio();
            createTableReserveings();
            LogInfo.LogOut(TAG+" open db error and create db end");
        }

    }

    /**
     * Returns true only when the CREATE succeeds; an existing table makes execSQL throw, which is
     * logged and returns false.
     */
    private static boolean createTableLocal(){
        try{
            db.execSQL("CREATE TABLE localaudios (id INTEGER PRIMARY KEY autoincrement, radioid INTEGER," +
                    "name TEXT ,path TEXT ,lrcpath TEXT ,headerSize INTEGER ,packageSize INTEGER ,bitRate INTEGER );");
            LogInfo.LogOut(TAG + " Create Table localaudios ok");
            return true;
        }
        catch(Exception e){
            LogInfo.LogOut(TAG + " Create Table localaudios err,table exists."+e.getMessage());
        }
        return false;
    }

    private static boolean createTableDowning(){
        try{
            db.execSQL("CREATE TABLE downings (id INTEGER PRIMARY KEY autoincrement, radioid INTEGER," +
                    "name TEXT ,duration INTEGER ,state INTEGER );");
            LogInfo.LogOut(TAG + " Create Table downings ok");
            return true;
        }
        catch(Exception e){
            LogInfo.LogOut(TAG + " Create Table downings err,table exists."+e.getMessage());
        }
        return false;
    }

    private static boolean createTableFavorites(){
        try{
            LogInfo.LogOut(TAG + " Create Table bookmarks ok");
            return true;
        }
        catch(Exception e){
            LogInfo.LogOut(TAG + " Create Table bookmarks err,table exists."+e.getMessage());
        }
        return false;
    }

    /**
     * releaseMemory asks SQLite to free cache memory it does not need before the handle closes.
     * The static initializer does not run again, so db stays closed for the rest of the process.
     */
    public static void close(){
        SQLiteDatabase.releaseMemory();
        db.close();
    }

    private static boolean createTableClassification(){
        try{
            db.execSQL("CREATE TABLE CLASSIFICATION ( id INTEGER PRIMARY KEY autoincrement ,"+"  name varchar(30) , type INTEGER );");
        }
        catch(Exception e){
            LogInfo.LogOut(TAG + " Create Table createTableClassification err,table exists."+e.getMessage());
        }
        return false;
    }

    private static boolean createTableRadio(){
        try{
            db.execSQL("CREATE TABLE RADIO ( id INTEGER PRIMARY KEY  autoincrement,"+"radioid INTEGER(30) ,parentid INTEGER, icon INTEGER, name varchar(30) , type INTEGER, info varchar(50) );");
        }
        catch(Exception e){
            LogInfo.LogOut(TAG + " Create Table createTableRadio err,table exists."+e.getMessage());
        }
        return false;
    }


    private static boolean createTableReserveings(){
        try{
            // Here id is declared after six other columns rather than first; this matters only for
            // SELECT * and for inserts that rely on column position.
            db.execSQL( "CREATE TABLE reserveings ( parentid INTEGER , type INTEGER,parenttype INTEGER , icon INTEGER, parentname varchar(80) , storyid INTEGER ,id INTEGER PRIMARY KEY autoincrement  , storyname varchar(80) ,storydate INTEGER);");

            LogInfo.LogOut(TAG + " Create Table createTableReserveings OK");
        }
        catch(Exception e){
            LogInfo.LogOut(TAG + " Create Table createTableReserveings err,table exists."+e.getMessage());
        }
        return false;

    }


}
