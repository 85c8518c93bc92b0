// Stand-in for SnappyDB's factory: opens a file-backed store under the app's files directory.
package com.snappydb;

import android.content.Context;

import java.io.File;

public final class DBFactory {

    private DBFactory() {
    }

    /** Opens (creating if needed) the store at <filesDir>/snappydb/<dbName>. */
    public static DB open(Context context, String dbName) throws SnappydbException {
        return new DB(new File(new File(context.getFilesDir(), "snappydb"), dbName));
    }
}
