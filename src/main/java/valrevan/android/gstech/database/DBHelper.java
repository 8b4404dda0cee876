/*
 * Defines the schema of the local SQLite file as column-name constants and create-table SQL
 * strings, and lets SQLiteOpenHelper build it. On the first open onCreate runs the five
 * statements. When the stored version is below DB_VERSION, onUpgrade drops every table and runs
 * onCreate again, so local rows are discarded rather than migrated. SQLController builds its
 * inserts, queries and deletes from the public constants, so a renamed column changes only here.
 */
package valrevan.android.gstech.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
    /**
     * The type and key fragments start with a space and COMMA_SEP has spaces on both sides, so
     * plain concatenation yields valid SQL, e.g. "UserName" + TEXT_TYPE + PRIMARY_KEY gives
     * "UserName TEXT PRIMARY KEY".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = " , ";
    private static final String PRIMARY_KEY = " PRIMARY KEY";
    private static final String INTEGER_TYPE = " INTEGER";

    //region Database Info
    private static final String DB_NAME = "GST.DB";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes the
     * next open run onUpgrade, which wipes all tables.
     */
    private static final int DB_VERSION = 1;
    //endregion

    //region User Table
    public static final String TBL_User = "tblUser";
    public static final String User_UserName = "UserName";
    public static final String User_Password = "Password";
    public static final String User_ImagePath = "ImagePath";
    public static final String User_HardwareCode = "HardwareCode";
    public static final String User_FirstName = "FirstName";
    public static final String User_LastName = "LastName";
    public static final String User_UserId = "UserId";
    public static final String User_CityId = "CityId";

    /**
     * UserName is the primary key, so a second row with the same name is rejected; user id and
     * city id are integer columns, every other field is text.
     */
    private static final String CREATE_TABLE_USER = "create table "
            + TBL_User + "("
            + User_UserName + TEXT_TYPE+ PRIMARY_KEY + COMMA_SEP
            + User_Password + TEXT_TYPE + COMMA_SEP
            + User_ImagePath + TEXT_TYPE + COMMA_SEP
            + User_HardwareCode + TEXT_TYPE + COMMA_SEP
            + User_FirstName + TEXT_TYPE + COMMA_SEP
            + User_LastName + TEXT_TYPE + COMMA_SEP
            + User_UserId + INTEGER_TYPE + COMMA_SEP
            + User_CityId + INTEGER_TYPE
            + ");";
    //endregion

    //region Province Table
    public static final String TBL_Province = "Province";
    public static final String Province_Id= "Id";
    public static final String Province_Title = "Title";
    /**
     * The constant and its column name differ: the column is called CreatedDate, and queries must
     * go through the constant to match it.
     */
    public static final String Province_ModifyDate = "CreatedDate";

    private static final String CREATE_TABLE_PROVINCE = "create table "
            + TBL_Province + "("
            + Province_Id + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
            + Province_Title + TEXT_TYPE + COMMA_SEP
            + Province_ModifyDate + TEXT_TYPE
            + ");";
    //endregion

    //region City Table
    public static final String TBL_City = "City";
    public static final String City_Id= "Id";
    public static final String City_ProvinceId= "ProvinceId";
    public static final String City_Title = "Title";
    public static final String City_ModifyDate = "CreatedDate";

    private static final String CREATE_TABLE_CITY = "create table "
            + TBL_City + "("
            + City_Id + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
            + City_ProvinceId+ INTEGER_TYPE+ COMMA_SEP
            + City_Title + TEXT_TYPE + COMMA_SEP
            + City_ModifyDate + TEXT_TYPE
            + ");";
    //endregion

    //region Parish Table
    public static final String TBL_Parish = "Parish";
    public static final String Parish_Id= "Id";
    public static final String Parish_CityId = "CityId";
    public static final String Parish_Title = "Title";
    public static final String Parish_ModifyDate = "CreatedDate";
    public static final String Parish_Latitude = "Latitude";
    /**
     * Coordinates are TEXT columns, so SQLController.insertParish turns its doubles into strings
     * before writing.
     */
    public static final String Parish_Longitude = "Longitude";

    private static final String CREATE_TABLE_PARISH = "create table "
            + TBL_Parish + "("
            + Parish_Id + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
            + Parish_CityId + INTEGER_TYPE + COMMA_SEP
            + Parish_Title + TEXT_TYPE + COMMA_SEP
            + Parish_ModifyDate + TEXT_TYPE + COMMA_SEP
            + Parish_Latitude + TEXT_TYPE + COMMA_SEP
            + Parish_Longitude + TEXT_TYPE
            + ");";
    //endregion

    //region FirebaseTokeKey
    public static final String TBL_Firebase = "Firebase";
    /**
     * This table has no key or constraint, so several token rows can exist. updateToken rewrites
     * all of them.
     */
    public static final String Firebase_Token = "TokenKey";


    private static final String CREATE_TABLE_FIREBASE = "create table "
            + TBL_Firebase + "("
            + Firebase_Token + TEXT_TYPE
            + ");";
    //endregion

    DBHelper(Context context) {
        // Package-private, so only classes in this package can open the database; a null cursor
        // factory gives SQLite's default cursors.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Runs only when GST.DB does not exist yet; no table declares a foreign key, so the order
        // of these statements does not matter.
        sqLiteDatabase.execSQL(CREATE_TABLE_USER);
        sqLiteDatabase.execSQL(CREATE_TABLE_PROVINCE);
        sqLiteDatabase.execSQL(CREATE_TABLE_CITY);
        sqLiteDatabase.execSQL(CREATE_TABLE_PARISH);
        sqLiteDatabase.execSQL(CREATE_TABLE_FIREBASE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1)
    {
        // IF EXISTS keeps a drop from failing when a table was never created; the version numbers
        // passed in are not looked at, so every upgrade resets the whole database.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TBL_User);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TBL_Province);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TBL_City);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TBL_Parish);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TBL_Firebase);
        onCreate(sqLiteDatabase);
    }
}
