/*
 * Stores app data in a local SQLite database whose name, version and table DDL come from
 * SQLConstant. onCreate builds the tables, and onUpgrade drops three tables by name before calling
 * onCreate again. Writers build INSERT OR REPLACE statements by string concatenation and quote
 * each value through quote. Each writer opens the database, runs its statement and closes it. The
 * synchronized writers share this instance's lock, and the background list insert takes the same
 * lock for each chunk, so their writes through one DBManager run one at a time.
 */
package com.evronia.smilekidschoolbus.connection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evronia.smilekidschoolbus.constants.SQLConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class DBManager extends SQLiteOpenHelper {

    Context context;

    public DBManager(Context context) {
        // A null CursorFactory gives default cursors. SQLiteOpenHelper compares DB_VERSION with
        // the stored version on first open to decide whether onCreate or onUpgrade runs.
        super(context, SQLConstant.DB_NAME, null, SQLConstant.DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, inside the transaction the helper
        // opens around it.
        db.execSQL(SQLConstant.CREATE_TABLE_USER);

        db.execSQL(SQLConstant.CREATE_TABLE_TEXT_WORD);

        db.execSQL(SQLConstant.PHOTO.CREATE_TABLE_PHOTO);

        db.execSQL(SQLConstant.PHOTO.CREATE_TABLE_PHOTO_PATH);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards these tables and their rows rather than migrating them.
        String sql = "DROP TABLE IF EXISTS USER_INFO";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS PHOTO_PATH";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS PHOTO_PIC_PATH";
        db.execSQL(sql);

        // Rebuilds the schema after the drops, so the new definitions replace the old ones.
        this.onCreate(db);
    }

    // Wraps a value in the given quote mark, doubling any mark inside it
    private static String quote(String value, String mark) {
        // A null value is SQL NULL, not the text "null". Example: quote("O'Neil", "'") gives
        // 'O''Neil'.
        if (value == null) return "NULL";
        String text = String.valueOf(value);
        return mark + text.replace(mark, mark + mark) + mark;
    }

    /**
     * SQLiteDatabase.replace removes any row that clashes on a unique key, then inserts. Errors
     * are printed and swallowed, so the caller cannot tell whether the row was stored, and the
     * database is closed either way.
     */
    public synchronized void addDataToDB(String tableName, ContentValues contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.replace(tableName, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Hands the list to doAddDataToDBMultiRow in chunks, reusing one buffer that is cleared after
     * each call. A flush happens when i is a multiple of 500 or the last index. For 1201 rows the
     * chunks are 1 row (i=0), 500 rows (1..500), 500 rows (501..1000) and 200 rows (1001..1200).
     * An exception from a chunk stops the loop, and earlier chunks stay written.
     */
    public void addDataToDBMultiRow(String tableName, List<Map<String, String>> lMap) {
        int cuttingNumber = 500;
        List<Map<String, String>> subMapList = new ArrayList<>();
        for (int i = 0; i < lMap.size(); i++) {
            subMapList.add(lMap.get(i));
            if (i % cuttingNumber == 0 || i == lMap.size() - 1) {
                this.doAddDataToDBMultiRow(tableName, subMapList);
                subMapList.clear();
            }
        }
    }

    /**
     * Builds one multi-row statement. Column names follow the first map's key order, but each
     * row's values follow that row's own keySet order. Every map must therefore iterate the same
     * keys in the same order for values to land in the right columns. Values for
     * SQLConstant.TABLE_TEXT_WORD are double-quoted; all others are single-quoted.
     */
    public synchronized void doAddDataToDBMultiRow(String tableName, List<Map<String, String>> lMap) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<String> key = new ArrayList<String>();
        List<String> value = new ArrayList<String>();

        List<String> tempStringList = new ArrayList<>();
        for (int i = 0; i < lMap.size(); i++) {
            String temp;
            for (String str : lMap.get(i).keySet()) {
                if (i == 0) {
                    key.add(str);
                }
                if (tableName.equals(SQLConstant.TABLE_TEXT_WORD)) {
                    value.add(quote(lMap.get(i).get(str), "\""));
                } else {
                    value.add(quote(lMap.get(i).get(str), "'"));
                }
            }
            temp = "(" + TextUtils.join(",", value) + ")";
            tempStringList.add(temp);
            // Cleared so the next map starts a fresh row. key is filled only on the first pass (i
            // == 0).
            value.clear();
        }
        // All rows go in one statement, so one bad row leaves the whole chunk unwritten, and the
        // error goes on to the caller.
        String sql = "insert or replace into " + tableName + " (" + TextUtils.join(",", key) + ") values " + TextUtils.join(",", tempStringList);
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs even when the exception is rethrown, so each call opens and closes its own
            // connection.
            db.close();
        }
    }

    /**
     * Single-row counterpart with the same quoting rule. Keys and values are collected in one pass
     * over the map, so each value always lines up with its column. A failing statement is only
     * printed; the caller sees no error.
     */
    public synchronized void addDataToDB(String tableName, Map<String, String> map) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<String> key = new ArrayList<String>();
        List<String> value = new ArrayList<String>();
        for (String str : map.keySet()) {
            key.add(str);
            if (tableName.equals(SQLConstant.TABLE_TEXT_WORD)) {
                value.add(quote(map.get(str), "\""));
            } else {
                value.add(quote(map.get(str), "'"));
            }

        }

        String sql = "insert or replace into " + tableName + " (" + TextUtils.join(",", key) + ") values(" + TextUtils.join(",", value) + ")";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * remove only data in table
     */
    public synchronized void dropDataInBase() {
        // Empties USER_INFO but keeps its definition, so later inserts into it still work.
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "delete from USER_INFO";
        db.execSQL(sql);
        db.close();
    }

    public void dropVehicleInBase() {
    }

    /**
     * remove table
     */
    public synchronized void dropTable() {
        // Removes USER_INFO entirely. onCreate runs only when the database file is created, and
        // onUpgrade only on a version change, so writes to USER_INFO fail until one of those runs.
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS USER_INFO";
        db.execSQL(sql);
        db.close();
    }

    /**
     * Runs raw SQL with no bound arguments. The caller owns the returned Cursor and must close it;
     * the database is left open here so the cursor stays readable.
     */
    public Cursor query(String sql) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(sql, null);
    }

    /**
     * Fills the [:KEYS] and [:VALUES] placeholders. Column names stay unquoted, and values are
     * always single-quoted whatever the table. For a map iterating id=7 then name=Ann, this gives
     * INSERT OR REPLACE INTO T (id,name) VALUES ('7','Ann'). Errors are printed and swallowed.
     */
    public synchronized void insertDataDB(String tablename, Map<String, String> values) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "INSERT OR REPLACE INTO " + tablename + " ([:KEYS]) VALUES ([:VALUES])";
        String keys = "";
        String vals = "";
        for (Map.Entry<String, String> it : values.entrySet()) {
            keys += (keys.equals("") ? "" : ",") + it.getKey();
            // A null map value becomes SQL NULL (see quote).
            vals += (vals.equals("") ? "" : ",") + quote(it.getValue(), "'");
        }
        query = query.replace("[:KEYS]", keys);
        query = query.replace("[:VALUES]", vals);
        try {
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Runs the insert on an AsyncTask and returns at once, so the caller learns neither when nor
     * whether the rows were written.
     */
    public void insertDataDB(final String tablename, final List<Map<String, String>> values) {
        AsyncTask<Object, Void, Void> aTask = new AsyncTask<Object, Void, Void>() {
            String table = "";

            String quoteMark() {
                // TEXTWORD uses double quotes for both column names and values; other tables use
                // single quotes.
                return table.equals(SQLConstant.TABLE_TEXT_WORD) ? "\"" : "'";
            }

            @Override
            protected Void doInBackground(Object... objs) {
                // Must be set before quoteMark is first called, since quoteMark reads this field.
                table = (String) objs[0];

                List<Map<String, String>> listMap = (List<Map<String, String>>) objs[1];
                if (listMap.size() > 0) {
                    System.out.println("listMap.size() : " + listMap.size());
                    ////////////////////////////////////////////////////////////////////////////////////
                    // Build Keys
                    String[] arrKey = new String[listMap.get(0).size()];
                    String keys = "";
                    int i = 0;
                    // Column names and their order come from the first map only. Later maps are
                    // read by these keys, so a missing key yields SQL NULL.
                    for (Map.Entry<String, String> it : listMap.get(0).entrySet()) {
                        keys += (("".equals(keys) ? "" : ",") + quoteMark() + it.getKey() + quoteMark());
                        arrKey[i] = it.getKey();
                        i++;
                    }

                    ////////////////////////////////////////////////////////////////////////////////////
                    // Build Multi Values
                    String vals = "";
                    String multiVals = "";
                    int allInsertSize = 0;
                    // Same flush rule as addDataToDBMultiRow: a chunk is written at idx 0, then
                    // every 500 rows, and at the last row. For example, 501 rows go out as 1 row,
                    // then 500.
                    for (int idx = 0; idx < listMap.size(); idx++) {
                        Map<String, String> values = listMap.get(idx);
                        vals = "";
                        for (String key : arrKey) {
                            vals += (("".equals(vals) ? "" : ",") + quote(values.get(key), quoteMark()));
                        }
                        // Counts every row built, including rows in chunks that fail; it is only
                        // logged.
                        allInsertSize++;
                        multiVals += (("".equals(multiVals) ? "" : ",") + "(" + vals + ")");

                        // Build Values and Insert
                        if (idx % 500 == 0 || idx == listMap.size() - 1) {
                            String query = "INSERT OR REPLACE INTO [:TABLE] ([:KEYS]) VALUES [:VALUES]";

                            query = query.replace("[:TABLE]", (String) objs[0]);
                            query = query.replace("[:KEYS]", keys);
                            query = query.replace("[:VALUES]", multiVals);
                            // Reset so the next chunk starts empty, while keys is reused for every
                            // chunk.
                            multiVals = "";

                            // Prints the full statement, every value included, to standard output.
                            System.out.println("SQL = " + query);

                            // Locked like the other writers, so none closes the shared database
                            // under another.
                            synchronized (DBManager.this) {
                                SQLiteDatabase db = getReadableDatabase();
                                // A failed chunk is printed and skipped, and later chunks still
                                // run.
                                try {
                                    db.execSQL(query);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                db.close();
                            }
                        }
                    }
                    System.out.println("allInsertSize : " + allInsertSize);
                }
                return null;
            }
        };
        // The order must match the casts in doInBackground: table name as objs[0], list as
        // objs[1].
        aTask.execute(tablename, values);
    }
}
