/*
 * Stand-in for the app store's attribution provider (authority com.huawei.appmarket.commondata), which
 * belongs to another app and is not rebuilt here. Register it with Robolectric.setupContentProvider,
 * then put a row for a package; a query answers the row for selectionArgs[0], or no row.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMarketProvider extends ContentProvider {
    public static final String AUTHORITY = "com.huawei.appmarket.commondata";
    private static final String[] COLUMNS = {"package", "enter_ag_time", "installed_finish_time",
            "start_download_time", "trackId", "referrer_ex"};
    private static final Map<String, Object[]> sRows = new ConcurrentHashMap<>();

    public static void put(String packageName, String enterAgTime, String installedFinishTime,
                           String startDownloadTime, String trackId, String referrerEx) {
        sRows.put(packageName, new Object[] {packageName, enterAgTime, installedFinishTime, startDownloadTime,
                trackId, referrerEx});
    }

    /** A newly created provider starts with no rows. */
    @Override
    public boolean onCreate() {
        sRows.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Object[] row = selectionArgs == null || selectionArgs.length == 0 ? null : sRows.get(selectionArgs[0]);
        if (row != null) cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
