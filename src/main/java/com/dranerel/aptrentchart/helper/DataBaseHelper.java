package com.dranerel.aptrentchart.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Read-only access to the prebuilt region database in assets (tables sido, sigungu and emd; codes
 * are 10-digit legal-dong codes whose first 5 digits are the sigungu code).
 */
public class DataBaseHelper {

    private static final String DB_NAME = "region.db";

    private final Context mContext;
    private SQLiteDatabase mDataBase;

    public DataBaseHelper(Context context) {
        mContext = context;
    }

    /**
     * Copies the asset database into the app's database folder unless it is already there.
     */
    public void createDataBase() throws IOException {
        File dbFile = mContext.getDatabasePath(DB_NAME);
        // Presence is the only check, so a changed asset database never replaces an existing copy.
        if (dbFile.exists()) {
            return;
        }
        // The databases folder may not exist before the first database is created.
        dbFile.getParentFile().mkdirs();
        // Written under a temporary name and renamed, so a half-copied file is never taken as done.
        File tmp = new File(dbFile.getPath() + ".tmp");
        InputStream in = mContext.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Checking > 0 is enough here: with a non-empty buffer, read returns -1 at the end and
            // never 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        // A tmp file left behind by a failed copy is overwritten on the next attempt, since
        // FileOutputStream truncates it.
        if (!tmp.renameTo(dbFile)) {
            throw new IOException("cannot rename " + tmp);
        }
    }

    /**
     * Opens the database read-only, copying it first if no earlier createDataBase did.
     */
    public void openDataBase() throws SQLException {
        try {
            // Returns at once when the file exists, so each open costs only an existence check.
            createDataBase();
        } catch (IOException e) {
            throw new SQLException("cannot copy " + DB_NAME, e);
        }
        // NO_LOCALIZED_COLLATORS lets a database without an android_metadata table open. Read-only
        // mode means nothing here writes to the copy.
        mDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public void close() {
        if (mDataBase != null) {
            mDataBase.close();
            mDataBase = null;
        }
    }

    /** Code, Sido. */
    public Cursor getSidoVo() {
        // Every query needs openDataBase first, because mDataBase is null before it and after
        // close. The caller owns and must close the returned Cursor.
        return mDataBase.rawQuery("SELECT Code, Sido FROM sido ORDER BY Code", null);
    }

    /** Sigungu names of a sido. */
    public Cursor getSigunguOnly(String sido) {
        return mDataBase.rawQuery("SELECT DISTINCT Sigungu FROM sigungu WHERE Sido = ? ORDER BY Sigungu",
                new String[]{sido});
    }

    /** Emd (dong) names of a sigungu. */
    public Cursor getEmdOnly(String sido, String sigungu) {
        return mDataBase.rawQuery("SELECT DISTINCT Emd FROM emd WHERE Sido = ? AND Sigungu = ? ORDER BY Emd",
                new String[]{sido, sigungu});
    }

    /** Code, Sido, Sigungu. */
    public Cursor getSigunguVo(String sido) {
        return mDataBase.rawQuery("SELECT Code, Sido, Sigungu FROM sigungu WHERE Sido = ? ORDER BY Code",
                new String[]{sido});
    }

    /** Code, Sido, Sigungu, Emd. */
    public Cursor getEmdVo(String sido, String sigungu) {
        return mDataBase.rawQuery("SELECT Code, Sido, Sigungu, Emd FROM emd WHERE Sido = ? AND Sigungu = ? ORDER BY Code",
                new String[]{sido, sigungu});
    }

    /** Sigungu name of a sigungu code (the codes starting with localCode). */
    public Cursor getSigunguName(String localCode) {
        // This is a prefix match: a 5-digit sigungu code matches its 10-digit codes, and the
        // lowest code comes first.
        return mDataBase.rawQuery("SELECT Sigungu FROM sigungu WHERE Code LIKE ? ORDER BY Code",
                new String[]{localCode + "%"});
    }
}
