/*
 * Logs one count_data row per paper event through the content provider, then summarises those rows
 * into JSON grouped by paper and category. getMinID and getMaxID read the current _id range.
 * getCountDataArray and clearCountData both take an upper _id bound, so the same value can report
 * a set of rows and then delete exactly those. AUTOINCREMENT ids always exceed earlier ones, so
 * rows added after the bound was read are neither reported nor cleared.
 */
package com.prisanex.ccas.model.sqlite.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountTable extends BaseTable
{

    public CountTable()
    {
    }

    public static void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Only paper_id is required; category_id and flag_action may be null, and a null category
        // forms its own group in the summary.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS count_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, paper_id TEXT NOT NULL, category_id TEXT, flag_action TEXT);");
    }

    public static void onUpgrade(SQLiteDatabase sqLiteDatabase)
    {
        // Upgrading discards every stored event before recreating the empty table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS count_data;");
        onCreate(sqLiteDatabase);
    }

    /**
     * No counter is incremented here; each call adds one row and counts come later from GROUP BY.
     */
    public static void addCountData(ContentResolver contentResolver, String paperId, String categoryId, String action)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("paper_id", paperId);
        contentvalues.put("category_id", categoryId);
        contentvalues.put("flag_action", action);
        contentResolver.insert(URI, contentvalues);
    }

    /**
     * Deletes every row with _id up to and including maxId, e.g. maxId 40 removes ids 1 to 40 and
     * keeps 41 onward.
     */
    public static void clearCountData(ContentResolver contentResolver, long maxId)
    {
        String where = String.format("%s<=%s", new Object[] {
            "_id", Long.valueOf(maxId)
        });
        contentResolver.delete(URI, where, null);
    }

    /**
     * An aggregate query yields one row even on an empty table, so -1 comes back only when the
     * cursor is null or has no first row.
     */
    public static long getMinID(ContentResolver contentResolver)
    {
        String column = String.format("MIN(%s)", new Object[] {
            "_id"
        });
        Cursor cursor = contentResolver.query(URI, new String[] {
            column
        }, null, null, null);
        if(cursor != null)
            try
            {
                if(cursor.moveToFirst())
                {
                    long minId = cursor.getLong(0);
                    return minId;
                }
            }
            finally
            {
                cursor.close();
            }
        return -1L;
    }

    public static long getMaxID(ContentResolver contentResolver)
    {
        String column = String.format("MAX(%s)", new Object[] {
            "_id"
        });
        Cursor cursor = contentResolver.query(URI, new String[] {
            column
        }, null, null, null);
        if(cursor != null)
            try
            {
                if(cursor.moveToFirst())
                {
                    long maxId = cursor.getLong(0);
                    return maxId;
                }
            }
            finally
            {
                cursor.close();
            }
        return -1L;
    }

    public static JSONArray getCountDataArray(ContentResolver contentResolver, long maxId)
        throws Exception
    {
        JSONArray jsonarray = new JSONArray();
        String projection[] = {
            "paper_id", "category_id", "flag_action", String.format("COUNT(%s)", new Object[] {
                "_id"
            })
        };
        // GROUP BY and ORDER BY ride inside the selection string; ordering by paper_id then
        // category_id keeps all action rows of a pair adjacent, so each pair becomes exactly one
        // JSON item.
        String where = String.format("%s<=%s GROUP BY %s,%s,%s ORDER BY %s ASC,%s ASC", new Object[] {
            "_id", Long.valueOf(maxId), "paper_id", "category_id", "flag_action", "paper_id", "category_id"
        });
        Cursor cursor = contentResolver.query(URI, projection, where, null, null);
        if(cursor != null)
            try
            {
                // Rows are sorted by paper and category; each group becomes one item with its action counts
                JSONArray countList = null;
                String lastPaperId = null;
                String lastCategoryId = null;
                // Example: rows (p1,c1,like,2), (p1,c1,share,1), (p2,c2,like,1) give two items,
                // p1/c1 with nodes like 2 and share 1, then p2/c2 with like 1.
                while(cursor.moveToNext()) 
                {
                    String paperId = cursor.getString(0);
                    String categoryId = cursor.getString(1);
                    String action = cursor.getString(2);
                    int count = cursor.getInt(3);
                    // The first row starts the first group; a null category_id is a group of its own.
                    if(countList == null)
                    {
                        lastPaperId = paperId;
                        lastCategoryId = categoryId;
                        countList = new JSONArray();
                    } else
                    if(!lastPaperId.equals(paperId) || (lastCategoryId == null ? categoryId != null : !lastCategoryId.equals(categoryId)))
                    {
                        JSONObject item = new JSONObject();
                        item.put("id", lastPaperId);
                        // org.json removes a key when put is given null, so an item with a null
                        // category has no labelId key.
                        item.put("labelId", lastCategoryId);
                        item.put("statNodes", countList);
                        jsonarray.put(item);
                        lastPaperId = paperId;
                        lastCategoryId = categoryId;
                        countList = new JSONArray();
                    }
                    JSONObject node = new JSONObject();
                    node.put("type", action);
                    node.put("count", count);
                    countList.put(node);
                }
                // Emits the final group, which the loop never closes; on an empty result countList
                // stays null and the array stays empty.
                if(lastPaperId != null && countList != null)
                {
                    JSONObject lastItem = new JSONObject();
                    lastItem.put("id", lastPaperId);
                    lastItem.put("labelId", lastCategoryId);
                    lastItem.put("statNodes", countList);
                    jsonarray.put(lastItem);
                }
            }
            finally
            {
                cursor.close();
            }
        return jsonarray;
    }

    public static final String TABLE_NAME = "count_data";
    public static final String PAPER_ID = "paper_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String FLAG_ACTION = "flag_action";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS count_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, paper_id TEXT NOT NULL, category_id TEXT, flag_action TEXT);";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS count_data;";
    public static final String _ID = "_id";
    /**
     * Built from the same authority and path the provider registers for count_data.
     */
    public static final Uri URI = (new android.net.Uri.Builder()).scheme("content").authority("com.prisanex.ccas.new.provider").path("count_data").build();

}
