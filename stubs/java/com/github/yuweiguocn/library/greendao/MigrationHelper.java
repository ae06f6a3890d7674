// Stand-in for MigrationHelper of yuweiguocn's GreenDaoUpgradeHelper (com.github.yuweiguocn:GreenDaoUpgradeHelper,
// JitPack, not served here): migrate(db, listener, daoClasses) copies the listed tables' rows aside, drops and recreates
// all tables through the listener, and copies the rows of the columns both versions share back.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MigrationHelper {

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database database, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(database, daoClass).tablename;
            Cursor cursor = database.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table});
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            cursor.close();
            if (exists) {
                database.execSQL("DROP TABLE IF EXISTS \"" + table + "_TEMP\"");
                database.execSQL("CREATE TEMPORARY TABLE \"" + table + "_TEMP\" AS SELECT * FROM \"" + table + "\"");
                tables.add(table);
            }
        }
        listener.onDropAllTables(database, true);
        listener.onCreateAllTables(database, false);
        for (String table : tables) {
            List<String> columns = new ArrayList<>(columns(database, table));
            columns.retainAll(columns(database, table + "_TEMP"));
            StringBuilder names = new StringBuilder();
            for (String column : columns) {
                names.append(names.length() == 0 ? "" : ",").append('"').append(column).append('"');
            }
            database.execSQL("INSERT INTO \"" + table + "\" (" + names + ") SELECT " + names + " FROM \"" + table + "_TEMP\"");
            database.execSQL("DROP TABLE \"" + table + "_TEMP\"");
        }
    }

    private static List<String> columns(Database database, String table) {
        Cursor cursor = database.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        List<String> columns = Arrays.asList(cursor.getColumnNames());
        cursor.close();
        return columns;
    }
}
