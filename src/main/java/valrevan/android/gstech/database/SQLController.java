/*
 * Wraps the SQLite database defined by DBHelper with one method per operation the app needs:
 * counting and matching rows, inserting and updating users, places and the push token, reading
 * them back as cursors, and clearing whole tables. The database field is set only by open(), so
 * open() must be called before any other method and close() once the work is done. Read methods
 * hand back cursors already moved to their first row, and the caller owns closing them. Place
 * lookups narrow by a title substring, and parishes also by their city.
 */
package valrevan.android.gstech.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQLController
{
    private DBHelper dbhelper;
    private Context ourcontext;
    /**
     * Null until open() runs; every query, insert, update and delete below goes through it.
     */
    private SQLiteDatabase database;

    public SQLController(Context c)
    {
        ourcontext = c;
        dbhelper = new DBHelper(ourcontext);
    }

    //region Command Manager
    public SQLController open() throws SQLException {
        // A fresh helper replaces the one from the constructor on every open; getWritableDatabase
        // creates or upgrades the file on first use and can throw SQLException.
        dbhelper = new DBHelper(ourcontext);
        database = dbhelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbhelper.close();
    }

    public int count(String tblName)
    {
        // tblName is joined into the SQL text, so it has to be a table name such as
        // DBHelper.TBL_City rather than arbitrary input; count(*) without grouping returns exactly
        // one row, so moveToFirst always finds a row.
        String selectQuery = "select count(*) As count from " + tblName;
        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }

    public int searchStringField(String tableName, String fieldName, String data)
    {
        // Table and field names go into the SQL text while the value is bound to the ?, e.g.
        // (TBL_User, User_UserName, "admin") counts users named admin, which gives 0 or 1 because
        // UserName is the key.
        String selectQuery = "select count(*) As count from " + tableName + " where " + fieldName + " = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(data)});
        cursor.moveToFirst();
        // The count is read as text and parsed back to an int; a null data is bound as the string
        // "null" by String.valueOf.
        int count = Integer.valueOf(cursor.getString(cursor.getColumnIndex("count")));
        cursor.close();
        return count;
    }
    //endregion

    //region Insert Command
    public void insertUser(String userName, String password, String imagePath, String hardwareCode, String firstName, String lastName, long userId,int cityId) {
        // insert reports a duplicate UserName by returning -1 instead of throwing, and that result
        // is ignored here, so a repeated insert leaves the stored user unchanged; updateUser
        // changes an existing one.
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.User_UserName, userName);
        cv.put(DBHelper.User_Password, password);
        cv.put(DBHelper.User_ImagePath, imagePath);
        cv.put(DBHelper.User_HardwareCode,hardwareCode);
        cv.put(DBHelper.User_FirstName,firstName);
        cv.put(DBHelper.User_LastName,lastName);
        cv.put(DBHelper.User_UserId,userId);
        cv.put(DBHelper.User_CityId,cityId);
        database.insert(DBHelper.TBL_User, null, cv);
    }

    public void updateUser(String userName, String password, String imagePath, String hardwareCode, String firstName, String lastName, long userId,int cityId) {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.User_UserName, userName);
        cv.put(DBHelper.User_Password, password);
        cv.put(DBHelper.User_ImagePath, imagePath);
        cv.put(DBHelper.User_HardwareCode,hardwareCode);
        cv.put(DBHelper.User_FirstName,firstName);
        cv.put(DBHelper.User_LastName,lastName);
        cv.put(DBHelper.User_UserId,userId);
        cv.put(DBHelper.User_CityId,cityId);
        // Rows are matched by userName, which is also written back, so this cannot rename a user;
        // if no row has that name nothing is written.
        database.update(DBHelper.TBL_User, cv,DBHelper.User_UserName + "=?",new String[]{String.valueOf(userName)});
    }

    public void updateToken(String token)
    {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.Firebase_Token, token);
        // The null where clause rewrites every row. On an empty table nothing is stored, so
        // insertFirebaseToken must have added a row first.
        database.update(DBHelper.TBL_Firebase, cv,null,null);
    }

    public void insertProvince(int provinceId, String provinceTitle, String modifiedDate)
    {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.Province_Id,provinceId);
        cv.put(DBHelper.Province_Title,provinceTitle);
        cv.put(DBHelper.Province_ModifyDate,modifiedDate);
        // The id is the primary key, so an id that already exists is rejected and the old row
        // kept, as insert's -1 result is not checked; insertCity and insertParish behave the same
        // way.
        database.insert(DBHelper.TBL_Province, null, cv);
    }

    public void insertCity(int cityId,String cityTitle,int provinceId,String modifiedDate)
    {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.City_Id,cityId);
        cv.put(DBHelper.City_ProvinceId,provinceId);
        cv.put(DBHelper.City_Title,cityTitle);
        cv.put(DBHelper.City_ModifyDate,modifiedDate);
        database.insert(DBHelper.TBL_City, null, cv);
    }

    public void insertParish(int parishId,String parishTitle,int cityId,String modifiedDate,double latitude,double longitude)
    {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.Parish_Id,parishId);
        cv.put(DBHelper.Parish_CityId,cityId);
        cv.put(DBHelper.Parish_Title,parishTitle);
        cv.put(DBHelper.Parish_ModifyDate,modifiedDate);
        // The doubles are stored as text, e.g. 35.5 becomes "35.5", so readers must parse them
        // back.
        cv.put(DBHelper.Parish_Latitude,String.valueOf(latitude));
        cv.put(DBHelper.Parish_Longitude,String.valueOf(longitude));
        database.insert(DBHelper.TBL_Parish, null, cv);
    }

    public void insertFirebaseToken(String token)
    {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.Firebase_Token,token);
        database.insert(DBHelper.TBL_Firebase, null, cv);
    }
    //endregion

    //region Read Command
    public Cursor readUserEntry()
    {
        String[] allColumns = new String[]{DBHelper.User_UserId,DBHelper.User_UserName, DBHelper.User_Password, DBHelper.User_FirstName,
                DBHelper.User_LastName,DBHelper.User_CityId,DBHelper.User_ImagePath,DBHelper.User_HardwareCode};
        Cursor cursor = database.query(DBHelper.TBL_User, allColumns, null,
                null, null, null, null);
        if (cursor != null)
        {
            // On an empty table moveToFirst returns false and the cursor has no current row, so
            // callers must check the move result or getCount before reading; the same holds for
            // every read method here.
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor readProvince(String word)
    {
        String selection = DBHelper.Province_Title + " LIKE ?";

        String[] allColumns = new String[]{DBHelper.Province_Id,DBHelper.Province_Title,DBHelper.Province_ModifyDate};
        // The word is wrapped in % wildcards and bound, so it matches anywhere in the title, e.g.
        // "ab" matches "Kabul", and an empty word returns every province that has a title.
        Cursor cursor = database.query(DBHelper.TBL_Province, allColumns, selection,
                new String[]{"%" + word + "%"}, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor readCity(String word)
    {
        String selection = DBHelper.City_Title + " LIKE ?";

        String[] allColumns = new String[]{DBHelper.City_Id,DBHelper.City_Title,DBHelper.City_ProvinceId,DBHelper.City_ModifyDate};
        // Sorting by province id and then title keeps the cities of one province together.
        Cursor cursor = database.query(DBHelper.TBL_City, allColumns, selection,
                new String[]{"%" + word + "%"}, null, null, DBHelper.City_ProvinceId + "," +DBHelper.City_Title);
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor readParish(int cityId,String word)
    {
        // cityId is an int, so writing it straight into the selection keeps it a number; only the
        // word is bound, e.g. (12, "ab") gives CityId = 12 AND Title LIKE '%ab%'.
        String selection = DBHelper.Parish_CityId + " = " + cityId + " AND " + DBHelper.Parish_Title + " LIKE ?";

        String[] allColumns = new String[]{DBHelper.Parish_Id, DBHelper.Parish_Title, DBHelper.Parish_CityId, DBHelper.Parish_ModifyDate, DBHelper.Parish_Latitude, DBHelper.Parish_Longitude};
        Cursor cursor = database.query(DBHelper.TBL_Parish, allColumns, selection,
                new String[]{"%" + word + "%"}, null, null, DBHelper.Parish_CityId + "," + DBHelper.Parish_Title);
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor readCity(int provinceId)
    {
        String[] allColumns = new String[]{DBHelper.City_Id,DBHelper.City_ProvinceId, DBHelper.City_Title};
        String where = null;
        // Any negative provinceId, e.g. -1, leaves the where clause null and returns every city; 5
        // gives ProvinceId=5. Only three columns are selected, in no set order.
        if (provinceId>-1)
            where = DBHelper.City_ProvinceId+"="+provinceId;
        Cursor cursor = database.query(DBHelper.TBL_City, allColumns, where,
                null, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor readTokenKey()
    {
        String[] allColumns = new String[]{DBHelper.Firebase_Token};
        Cursor cursor = database.query(DBHelper.TBL_Firebase, allColumns, null,
                null, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }
    //endregion

    //region Delete Command
    public boolean deleteAllUser()
    {
        // A null where clause removes every row of the table; the result compares the count delete
        // reports with zero.
        return database.delete(DBHelper.TBL_User, null, null) > 0;
    }

    public boolean deleteAllProvince()
    {
        return database.delete(DBHelper.TBL_Province, null, null) > 0;
    }

    public boolean deleteAllCity()
    {
        return database.delete(DBHelper.TBL_City, null, null) > 0;
    }

    public boolean deleteAllParish()
    {
        return database.delete(DBHelper.TBL_Parish, null, null) > 0;
    }

    public boolean deleteFirebaseToken()
    {
        return database.delete(DBHelper.TBL_Firebase, null, null) > 0;
    }
    //endregion
}
