package pl.com.salsoft.sqlitestudioremote;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the SQLiteStudio remote service (a desktop tool's remote database inspection for
 * debug builds), which no registry reached here serves. It only records that it was started.
 */
public class SQLiteStudioService {
    private static final SQLiteStudioService INSTANCE = new SQLiteStudioService();

    public static SQLiteStudioService instance() {
        return INSTANCE;
    }

    public void start(Context context) {
        Log.i("SQLiteStudioService", "stand-in started for " + context.getPackageName());
    }
}
