/*
 * Stores each user's saved wallpapers in the my_paper table through the content provider at URI,
 * turning rows into WallpaperDTO objects via parse. Rows are keyed by user_id and paper_id, and
 * the integer flag_action column decides which rows each method sees. markAsDelete sets it to 2,
 * which the list and membership checks skip, while clearMyPaperList removes only rows at 0 and
 * getProcessPaper returns the oldest row whose flag is not 0. Ordering clauses ride inside the
 * selection string because the provider passes no sort order to SQLite.
 */
package com.prisanex.ccas.model.sqlite.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.prisanex.ccas.model.dto.WallpaperDTO;

import java.util.ArrayList;

public class MyPaperTable extends BaseTable
{

    public MyPaperTable()
    {
    }

    public static void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // No unique constraint covers user_id with paper_id; one row per pair rests on addMyPaper
        // updating before it inserts.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS my_paper (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL, paper_id TEXT NOT NULL, paper_name TEXT, paper_url TEXT, paper_thumb TEXT, time_stamp INTEGER, flag_action INTEGER);");
    }

    public static void onUpgrade(SQLiteDatabase sqLiteDatabase)
    {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS my_paper;");
        onCreate(sqLiteDatabase);
    }

    /**
     * Columns are looked up by name, so the cursor must carry them all; every caller here queries
     * with a null projection, which returns every column. time_stamp is not copied into the DTO.
     */
    private static WallpaperDTO parse(Cursor cursor)
    {
        WallpaperDTO wallpaperdto = new WallpaperDTO();
        wallpaperdto.setId(cursor.getString(cursor.getColumnIndex("paper_id")));
        wallpaperdto.setName(cursor.getString(cursor.getColumnIndex("paper_name")));
        wallpaperdto.setPhotoUrl(cursor.getString(cursor.getColumnIndex("paper_url")));
        wallpaperdto.setThumbUrl(cursor.getString(cursor.getColumnIndex("paper_thumb")));
        wallpaperdto.setAction(cursor.getInt(cursor.getColumnIndex("flag_action")));
        return wallpaperdto;
    }

    /**
     * Newest first by time_stamp, leaving out rows flagged 2. String.valueOf on a null uuid gives
     * the text null, which then matches only a user_id of that literal text.
     */
    public static ArrayList<WallpaperDTO> getMyPaperList(ContentResolver contentResolver, String uuid)
    {
        ArrayList<WallpaperDTO> list = new ArrayList<WallpaperDTO>();
        String where = String.format("%s=? AND %s!=2 ORDER BY %s DESC", new Object[] {
            "user_id", "flag_action", "time_stamp"
        });
        Cursor cursor = contentResolver.query(URI, null, where, new String[] {
            String.valueOf(uuid)
        }, null);
        if(cursor != null)
            try
            {
                while(cursor.moveToNext()) 
                {
                    WallpaperDTO item = parse(cursor);
                    list.add(item);
                }
            }
            finally
            {
                cursor.close();
            }
        return list;
    }

    /**
     * Unlike the list, this does not exclude flag 2, so a row marked deleted can be returned; null
     * comes back when no row has a non-zero flag.
     */
    public static WallpaperDTO getProcessPaper(ContentResolver contentResolver, String uuid)
    {
        WallpaperDTO wallpaperdto = null;
        String where = String.format("%s=? AND %s!=0 ORDER BY %s ASC", new Object[] {
            "user_id", "flag_action", "time_stamp"
        });
        Cursor cursor = contentResolver.query(URI, null, where, new String[] {
            String.valueOf(uuid)
        }, null);
        if(cursor != null)
            try
            {
                if(cursor.moveToFirst())
                {
                    WallpaperDTO first = parse(cursor);
                    wallpaperdto = first;
                }
            }
            finally
            {
                cursor.close();
            }
        return wallpaperdto;
    }

    /**
     * Rows with any non-zero flag survive, including those marked 2.
     */
    public static void clearMyPaperList(ContentResolver contentResolver, String uuid)
    {
        String where = String.format("%s=? AND %s=0", new Object[] {
            "user_id", "flag_action"
        });
        contentResolver.delete(URI, where, new String[] {
            String.valueOf(uuid)
        });
    }

    /**
     * The update refreshes name, URLs and time_stamp but leaves flag_action untouched, so an
     * existing row keeps its flag. Only when no row matched does the insert also write the DTO's
     * action.
     */
    public static void addMyPaper(ContentResolver contentResolver, String uuid, WallpaperDTO wallpaperdto)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("user_id", uuid);
        contentvalues.put("paper_id", wallpaperdto.getId());
        contentvalues.put("paper_name", wallpaperdto.getName());
        contentvalues.put("paper_url", wallpaperdto.getPhotoUrl());
        contentvalues.put("paper_thumb", wallpaperdto.getThumbUrl());
        contentvalues.put("time_stamp", Long.valueOf(wallpaperdto.getTimestamp()));
        String where = String.format("%s=? AND %s=?", new Object[] {
            "user_id", "paper_id"
        });
        String whereArgs[] = {
            String.valueOf(uuid), String.valueOf(wallpaperdto.getId())
        };
        if(contentResolver.update(URI, contentvalues, where, whereArgs) == 0)
        {
            contentvalues.put("flag_action", Integer.valueOf(wallpaperdto.getAction()));
            contentResolver.insert(URI, contentvalues);
        }
    }

    /**
     * ids is a comma-separated list whose entries may be single-quoted. For uuid u and ids
     * "'a''b', c", the selection becomes user_id=? AND paper_id IN (?,?) with arguments u, a'b, c.
     * Each id is bound as an argument rather than spliced into the SQL.
     */
    public static void markAsDelete(ContentResolver contentResolver, String uuid, String ids)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("flag_action", Integer.valueOf(2));
        String idList[] = ids.split(",");
        String whereArgs[] = new String[idList.length + 1];
        whereArgs[0] = String.valueOf(uuid);
        StringBuilder placeholders = new StringBuilder();
        // An empty ids string splits into one empty entry, giving one placeholder bound to an
        // empty id.
        for(int i = 0; i < idList.length; i++)
        {
            if(i > 0)
                placeholders.append(',');
            placeholders.append('?');
            whereArgs[i + 1] = unquoteId(idList[i]);
        }
        String where = String.format("%s=? AND %s IN (%s)", new Object[] {
            "user_id", "paper_id", placeholders.toString()
        });
        contentResolver.update(URI, contentvalues, where, whereArgs);
    }

    /**
     * Trims, then strips one pair of surrounding single quotes and turns doubled quotes into
     * single ones; a lone quote, shorter than two characters, is left as it is.
     */
    private static String unquoteId(String id)
    {
        String value = id.trim();
        if(value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
            value = value.substring(1, value.length() - 1).replace("''", "'");
        return value;
    }

    /**
     * Changes the flag on every matching row and inserts nothing when the pair is absent.
     */
    public static void markActionFlag(ContentResolver contentResolver, String uuid, String paperId, int flag)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("flag_action", Integer.valueOf(flag));
        String where = String.format("%s=? AND %s=?", new Object[] {
            "user_id", "paper_id"
        });
        contentResolver.update(URI, contentvalues, where, new String[] {
            String.valueOf(uuid), String.valueOf(paperId)
        });
    }

    /**
     * Removes the row outright, unlike markAsDelete, which only flags it as 2.
     */
    public static void deleteMyPaper(ContentResolver contentResolver, String uuid, String paperId)
    {
        String where = String.format("%s=? AND %s=?", new Object[] {
            "user_id", "paper_id"
        });
        contentResolver.delete(URI, where, new String[] {
            String.valueOf(uuid), String.valueOf(paperId)
        });
    }

    /**
     * True when at least one row for the pair has a flag other than 2.
     */
    public static boolean checkMyPaper(ContentResolver contentResolver, String uuid, String paperId)
    {
        boolean flag = false;
        String where = String.format("%s=? AND %s=? AND %s!=2", new Object[] {
            "user_id", "paper_id", "flag_action"
        });
        Cursor cursor = contentResolver.query(URI, null, where, new String[] {
            String.valueOf(uuid), String.valueOf(paperId)
        }, null);
        if(cursor != null)
            try
            {
                if(cursor.getCount() > 0)
                    flag = true;
            }
            finally
            {
                cursor.close();
            }
        return flag;
    }

    public static final String TABLE_NAME = "my_paper";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS my_paper (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL, paper_id TEXT NOT NULL, paper_name TEXT, paper_url TEXT, paper_thumb TEXT, time_stamp INTEGER, flag_action INTEGER);";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS my_paper;";
    public static final String _ID = "_id";
    public static final String USER_ID = "user_id";
    public static final String PAPER_ID = "paper_id";
    public static final String PAPER_NAME = "paper_name";
    public static final String PAPER_URL = "paper_url";
    public static final String PAPER_THUMB = "paper_thumb";
    public static final String TIME_STAMP = "time_stamp";
    public static final String FLAG_ACTION = "flag_action";
    /**
     * Built from the same authority and path the provider registers for my_paper.
     */
    public static final Uri URI = (new android.net.Uri.Builder()).scheme("content").authority("com.prisanex.ccas.new.provider").path("my_paper").build();

}
