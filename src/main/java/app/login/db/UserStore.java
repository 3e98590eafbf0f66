/*
 * Keeps the login SDK's saved accounts in a local SQLite file under ServerConfig.rootPath, in two
 * tables, USER and Tourist, that share the same eight columns. init must run first: it sets up
 * dbHelper, makes sure both tables exist, fills missing flags in USER and converts the tourist
 * rows there, and every other method depends on dbHelper being set. Each public method opens a
 * writable database, stores it in the shared database field, does one query or write, and closes
 * it again. Rows are turned into SdkRecord objects by mapping each "1"/"0" text flag to a boolean
 * and parsing loginTime as a long.
 */
package app.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.SdkRecord;
import app.util.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance is used; the constructor is private, so getInstance is the only way to
 * obtain it.
 */
public class UserStore {

    /**
     * Set by getInstance on its first call and reused afterwards.
     */
    public static UserStore instance;
    /**
     * Created in init; every other method calls it to reopen the database, so calling them before
     * init throws a NullPointerException.
     */
    private UserDbHelper dbHelper;
    /**
     * Overwritten by each method with a freshly opened handle and closed before that method
     * returns, so it carries no lasting state between calls.
     */
    private SQLiteDatabase database;
    private Context context;

    private UserStore() {}

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    /**
     * Must be called once, before any other method, with a Context that UserDbHelper can use to
     * open the file.
     */
    public void init(Context context) {
        this.context = context;

        // The file is sjsdk.db inside a sjsdk folder under ServerConfig.rootPath; for example, a
        // rootPath of R gives R/sjsdk/sjsdk.db.
        String dbPath = ServerConfig.rootPath + "/sjsdk/";
        String dbFile = dbPath + "sjsdk.db";

        // Whether or not the file exists, the helper is created at dbPath and both tables are made
        // if they are absent.
        if (fileExists(dbFile)) {
            dbHelper = new UserDbHelper(context, dbPath);
            database = dbHelper.getWritableDatabase();
            // "if not exists" keeps any existing rows; every column but id is text, so flags and
            // loginTime are stored as strings.
            database.execSQL("create table if not exists USER(id integer primary key autoincrement, username text, password text," +
                    "loginTime text, isTourist text, isBind text, "
                    + "isPhone text, isSMRZSuccess text)");
            database.execSQL("create table if not exists Tourist(id integer primary key autoincrement, username text, password text," +
                    "loginTime text, isTourist text, isBind text, "
                    + "isPhone text, isSMRZSuccess text)");
            // Closed here because fillNullFlags and migrateTourists each open their own handle
            // through dbHelper.
            database.close();
        } else {
            dbHelper = new UserDbHelper(context, dbPath);
            database = dbHelper.getWritableDatabase();
            database.execSQL("create table if not exists USER(id integer primary key autoincrement, username text, password text," +
                    "loginTime text, isTourist text, isBind text, "
                    + "isPhone text, isSMRZSuccess text)");
            database.execSQL("create table if not exists Tourist(id integer primary key autoincrement, username text, password text," +
                    "loginTime text, isTourist text, isBind text, "
                    + "isPhone text, isSMRZSuccess text)");
            database.close();
        }

        // 填充浮现 保存下来的时候为null的标志位
        fillNullFlags();

        // 处理USER表中的游客记录
        migrateTourists();
    }

    /**
     * 填充浮现 保存下来的时候为null的标志位
     */
    private void fillNullFlags() {
        // Runs before migrateTourists so that isPhone and isSMRZSuccess are never null when that
        // method calls equals on them.
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from USER", null);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            int isPhoneIndex = cursor.getColumnIndex("isPhone");
            int isSMRZSuccessIndex = cursor.getColumnIndex("isSMRZSuccess");
            String isPhone = cursor.getString(isPhoneIndex);
            String isSMRZSuccess = cursor.getString(isSMRZSuccessIndex);

            // If either flag is null, both are reset to "0", even when one of them was already
            // "1"; the update matches by username, so every row with that name is changed.
            if (isPhone == null || isSMRZSuccess == null) {
                int usernameIndex = cursor.getColumnIndex("username");
                String username = cursor.getString(usernameIndex);
                database.execSQL("update USER set isPhone=? , isSMRZSuccess=? where username=?", new Object[] {
                        "0", "0", username
                });
            }
            cursor.moveToNext();
        }

        cursor.close();
        database.close();
    }

    /**
     * USER表中的游客记录: 用户名长度为32的删除, 其余的改为非游客并把密码置为"0"
     */
    private void migrateTourists() {
        // Only rows whose isTourist is exactly "1" are read, so isTourist itself is never null
        // below.
        database = dbHelper.getWritableDatabase();
        List<SdkRecord> sdkRecords = new ArrayList<SdkRecord>();
        Cursor userCursor = database.rawQuery("select * from USER where isTourist=?", new String[] {"1"});
        userCursor.moveToFirst();
        while (!userCursor.isAfterLast()) {
            int usernameIndex = userCursor.getColumnIndex("username");
            int passwordIndex = userCursor.getColumnIndex("password");
            int loginTimeIndex = userCursor.getColumnIndex("loginTime");
            int isTouristIndex = userCursor.getColumnIndex("isTourist");
            int isBindIndex = userCursor.getColumnIndex("isBind");
            int isPhoneIndex = userCursor.getColumnIndex("isPhone");
            int isSMRZSuccessIndex = userCursor.getColumnIndex("isSMRZSuccess");

            String username = userCursor.getString(usernameIndex);
            String password = userCursor.getString(passwordIndex);
            String loginTime = userCursor.getString(loginTimeIndex);
            String isTourist = userCursor.getString(isTouristIndex);
            String isBind = userCursor.getString(isBindIndex);
            String isPhone = userCursor.getString(isPhoneIndex);
            String isSMRZSuccess = userCursor.getString(isSMRZSuccessIndex);

            SdkRecord record = new SdkRecord();
            record.setName(username);
            record.setPassword(password);
            // loginTime must hold a decimal number, as written by System.currentTimeMillis()+""; a
            // null or non-numeric value makes Long.parseLong throw and stops init.
            record.setTimestamp(Long.parseLong(loginTime));
            // isBind must not be null because equals is called on it; any value other than "1"
            // maps to false.
            if (isBind.equals("1")) {
                record.setBind(true);
            } else {
                record.setBind(false);
            }
            if (isTourist.equals("1")) {
                record.setTourist(true);
            } else {
                record.setTourist(false);
            }
            if (isPhone.equals("1")) {
                record.setPhone(true);
            } else {
                record.setPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                record.setRealNameVerified(true);
            } else {
                record.setRealNameVerified(false);
            }

            sdkRecords.add(record);

            userCursor.moveToNext();
        }

        // Rows are copied into records first and changed only after the cursor has been fully
        // read, so deletes and updates never run in the middle of the read loop.
        if (sdkRecords.size() > 0) {
            for (int i = 0; i < sdkRecords.size(); i++) {
                // Example: a row whose username has exactly 32 characters is deleted, while a name
                // like "player7" is kept and converted.
                if (sdkRecords.get(i).getName().length() == 32) {
                    database.delete("USER", "username = ?", new String[]{sdkRecords.get(i).getName()});
                } else {
                    // The kept row becomes a normal account with password "0", isTourist "0" and
                    // loginTime set to now; its bind, phone and isSMRZSuccess flags are written
                    // back unchanged as "1" or "0".
                    database.execSQL("update USER set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?", new Object[] {
                            "0", System.currentTimeMillis()+"",
                            "0", sdkRecords.get(i).isBind()?"1":"0",
                            sdkRecords.get(i).isPhone()?"1":"0",
                            sdkRecords.get(i).isRealNameVerified()?"1":"0",
                            sdkRecords.get(i).getName()
                    });
                }
            }

        }

        userCursor.close();
        database.close();
    }

    /**
     * 检查该文件是否存在
     */
    private boolean fileExists(String fileName) {
        // Any exception from File, such as one caused by a null name, is reported as the file not
        // existing.
        try {
            File f = new File(fileName);
            if (f.exists() == false) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Flag arguments are expected as "1" or "0", because the readers map only "1" to true.
     * loginTime is always set to the current time, whether the row is inserted or updated.
     */
    public void saveUser(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess) {
        // 先查询数据库里边有没有  没有就插入 有就更新
        Cursor user = queryUser(username);

        // queryUser returns null when no USER row has this username.
        if (user == null) {
            Log.d("kxd", "not found");
            database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            // Stored as the decimal string of the millisecond clock, so 123456 becomes "123456",
            // which getAllUsers later parses back with Long.parseLong.
            values.put("loginTime", System.currentTimeMillis() + "");
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            database.insert("USER", null, values);
            database.close();
        } else {
            Log.d("kxd", "found");
            // The cursor from queryUser is still open and must be closed here; updateUser then
            // rewrites every matching row.
            user.close();
            updateUser(username, password, isTourist, isBind, isPhone, isSMRZSuccess);
        }
    }

    /**
     * Returns true only when both USER and Tourist have no rows; USER is checked first, and
     * Tourist is read only if USER is empty.
     */
    public boolean isDatabaseEmpty() {
        database = dbHelper.getWritableDatabase();
        Cursor userCursor = database.rawQuery("select * from USER", null);
        userCursor.moveToFirst();
        // This loop only walks the rows; the answer comes from getCount below.
        while (!userCursor.isAfterLast()) {
            userCursor.moveToNext();
        }
        database.close();
        if (userCursor.getCount() == 0) {
            userCursor.close();
            Log.d("kxd", "checkTableIsEmpty user表中没有数据");

            database = dbHelper.getWritableDatabase();
            Cursor touristCursor = database.rawQuery("select * from Tourist", null);
            touristCursor.moveToFirst();
            while (!touristCursor.isAfterLast()) {
                touristCursor.moveToNext();
            }
            database.close();
            if (touristCursor.getCount() == 0) {
                Log.d("kxd", "checkTableIsEmpty Tourist表中没有数据");
                touristCursor.close();
                return true;
            } else {
                Log.d("kxd", "checkTableIsEmpty Tourist表中有数据, count = " + touristCursor.getCount());
                touristCursor.close();
                return false;
            }
        }
        Log.d("kxd", "checkTableIsEmpty user表中有数据, count = " + userCursor.getCount());
        userCursor.close();
        return false;
    }

    /**
     * Removes every USER row with this exact username; the Tourist table is not touched, and a
     * name with no match leaves the table unchanged.
     */
    public void deleteUser(String userName) {
        database = dbHelper.getWritableDatabase();
        database.delete("USER", "username = ?", new String[] {userName});
        database.close();
    }

    /**
     * Returns only USER rows, and returns null rather than an empty list when the table is empty,
     * so callers must check for null.
     */
    public List<SdkRecord> getAllUsers() {
        List<SdkRecord> sdkRecords = new ArrayList<SdkRecord>();
        database = dbHelper.getWritableDatabase();
        Cursor userCursor = database.rawQuery("select * from USER", null);

        userCursor.moveToFirst();
        while (!userCursor.isAfterLast()) {
            int usernameIndex = userCursor.getColumnIndex("username");
            int passwordIndex = userCursor.getColumnIndex("password");
            int loginTimeIndex = userCursor.getColumnIndex("loginTime");
            int isTouristIndex = userCursor.getColumnIndex("isTourist");
            int isBindIndex = userCursor.getColumnIndex("isBind");
            int isPhoneIndex = userCursor.getColumnIndex("isPhone");
            int isSMRZSuccessIndex = userCursor.getColumnIndex("isSMRZSuccess");

            String username = userCursor.getString(usernameIndex);
            String password = userCursor.getString(passwordIndex);
            String loginTime = userCursor.getString(loginTimeIndex);
            String isTourist = userCursor.getString(isTouristIndex);
            String isBind = userCursor.getString(isBindIndex);
            String isPhone = userCursor.getString(isPhoneIndex);
            String isSMRZSuccess = userCursor.getString(isSMRZSuccessIndex);

            SdkRecord record = new SdkRecord();
            record.setName(username);
            record.setPassword(password);
            // Every row needs a numeric loginTime and non-null flags, or parsing and equals throw;
            // fillNullFlags in init fills only isPhone and isSMRZSuccess.
            record.setTimestamp(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                record.setBind(true);
            } else {
                record.setBind(false);
            }
            if (isTourist.equals("1")) {
                record.setTourist(true);
            } else {
                record.setTourist(false);
            }
            if (isPhone.equals("1")) {
                record.setPhone(true);
            } else {
                record.setPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                record.setRealNameVerified(true);
            } else {
                record.setRealNameVerified(false);
            }

            sdkRecords.add(record);
            userCursor.moveToNext();
        }

        database.close();

        // getCount is the number of USER rows, so zero here means the list built above is also
        // empty.
        if (userCursor.getCount() == 0) {
            Log.d("kxd", "getAllUserInfo 表中没有数据");
            userCursor.close();
            return null;
        }
        Log.d("kxd", "getAllUserInfo 表中有数据, count = " + userCursor.getCount());
        userCursor.close();


        return sdkRecords;
    }

    /**
     * Builds one list with all USER rows first and then all Tourist rows, mapped the same way; a
     * name that appears in both tables shows up twice.
     */
    public List<SdkRecord> getAllUsersWithTourists() {
        List<SdkRecord> sdkRecords = new ArrayList<SdkRecord>();
        database = dbHelper.getWritableDatabase();
        Cursor userCursor = database.rawQuery("select * from USER", null);

        userCursor.moveToFirst();
        while (!userCursor.isAfterLast()) {
            int usernameIndex = userCursor.getColumnIndex("username");
            int passwordIndex = userCursor.getColumnIndex("password");
            int loginTimeIndex = userCursor.getColumnIndex("loginTime");
            int isTouristIndex = userCursor.getColumnIndex("isTourist");
            int isBindIndex = userCursor.getColumnIndex("isBind");
            int isPhoneIndex = userCursor.getColumnIndex("isPhone");
            int isSMRZSuccessIndex = userCursor.getColumnIndex("isSMRZSuccess");

            String username = userCursor.getString(usernameIndex);
            String password = userCursor.getString(passwordIndex);
            String loginTime = userCursor.getString(loginTimeIndex);
            String isTourist = userCursor.getString(isTouristIndex);
            String isBind = userCursor.getString(isBindIndex);
            String isPhone = userCursor.getString(isPhoneIndex);
            String isSMRZSuccess = userCursor.getString(isSMRZSuccessIndex);

            SdkRecord record = new SdkRecord();
            record.setName(username);
            record.setPassword(password);
            record.setTimestamp(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                record.setBind(true);
            } else {
                record.setBind(false);
            }
            if (isTourist.equals("1")) {
                record.setTourist(true);
            } else {
                record.setTourist(false);
            }
            if (isPhone.equals("1")) {
                record.setPhone(true);
            } else {
                record.setPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                record.setRealNameVerified(true);
            } else {
                record.setRealNameVerified(false);
            }

            sdkRecords.add(record);
            userCursor.moveToNext();
        }

        database.close();

        // The Tourist table is read through a second handle, opened after the first one has been
        // closed.
        database = dbHelper.getWritableDatabase();
        Cursor touristCursor = database.rawQuery("select * from Tourist", null);

        touristCursor.moveToFirst();
        while (!touristCursor.isAfterLast()) {
            int usernameIndex = touristCursor.getColumnIndex("username");
            int passwordIndex = touristCursor.getColumnIndex("password");
            int loginTimeIndex = touristCursor.getColumnIndex("loginTime");
            int isTouristIndex = touristCursor.getColumnIndex("isTourist");
            int isBindIndex = touristCursor.getColumnIndex("isBind");
            int isPhoneIndex = touristCursor.getColumnIndex("isPhone");
            int isSMRZSuccessIndex = touristCursor.getColumnIndex("isSMRZSuccess");

            String username = touristCursor.getString(usernameIndex);
            String password = touristCursor.getString(passwordIndex);
            String loginTime = touristCursor.getString(loginTimeIndex);
            String isTourist = touristCursor.getString(isTouristIndex);
            String isBind = touristCursor.getString(isBindIndex);
            String isPhone = touristCursor.getString(isPhoneIndex);
            String isSMRZSuccess = touristCursor.getString(isSMRZSuccessIndex);

            SdkRecord record = new SdkRecord();
            record.setName(username);
            record.setPassword(password);
            record.setTimestamp(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                record.setBind(true);
            } else {
                record.setBind(false);
            }
            if (isTourist.equals("1")) {
                record.setTourist(true);
            } else {
                record.setTourist(false);
            }
            if (isPhone.equals("1")) {
                record.setPhone(true);
            } else {
                record.setPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                record.setRealNameVerified(true);
            } else {
                record.setRealNameVerified(false);
            }

            sdkRecords.add(record);
            touristCursor.moveToNext();
        }

        database.close();

        // Returns null only if both tables are empty; one non-empty table is enough to return the
        // list.
        if (userCursor.getCount() == 0 && touristCursor.getCount() == 0) {
            Log.d("kxd", "getAllUserInfo 表中没有数据");
            userCursor.close();
            touristCursor.close();
            return null;
        }
        Log.d("kxd", "getAllUserInfo 表中有数据, count = " + userCursor.getCount() + "," + touristCursor.getCount());
        userCursor.close();
        touristCursor.close();


        return sdkRecords;
    }

    /**
     * Returns a cursor already moved to the first row with this username, or null when none
     * matches; the caller owns a non-null cursor and must close it.
     */
    public Cursor queryUser(String username) {
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from USER where username=?", new String[] {username});
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            database.close();
            return null;
        }
        database.close();
        return cursor;
    }

    /**
     * Same contract as queryUser, but searches the Tourist table.
     */
    public Cursor queryTourist(String username) {
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from Tourist where username=?", new String[] {username});
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            database.close();
            return null;
        }
        database.close();
        return cursor;
    }

    /**
     * Rewrites every USER row with this username and sets loginTime to now; if no row matches,
     * nothing is changed and nothing is inserted.
     */
    public void updateUser(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess) {
        database = dbHelper.getWritableDatabase();
        database.execSQL("update USER set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?", new Object[] {
                password, System.currentTimeMillis()+"", isTourist, isBind, isPhone, isSMRZSuccess, username
        });
        database.close();
    }

    /**
     * Works like updateUser but on the Tourist table; no row is created when the name is absent.
     */
    public void updateTourist(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess) {
        database = dbHelper.getWritableDatabase();
        database.execSQL("update Tourist set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?", new Object[] {
                password, System.currentTimeMillis()+"", isTourist, isBind, isPhone, isSMRZSuccess, username
        });
        database.close();
    }

}
