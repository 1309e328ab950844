/*
 * Wraps a SQLiteOpenHelper whose create step runs a schema script read from a raw resource, split
 * into statements at semicolons. open must be called before db is used; on first use it creates
 * the database file and runs the script.
 */
package newx.component.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import newx.app.Config;
import newx.util.FileUtils;

/**
 * SQLite数据库，首次打开时执行raw资源中的建表脚本（以分号分隔）
 */
public class DBAdaptor {
	protected SQLiteDatabase db;
	private final SQLiteOpenHelper helper;

	public DBAdaptor(String name, final int rawId, int version) {
		helper = new SQLiteOpenHelper(Config.getAppContext(), name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				String sql = FileUtils.read(Config.getAppContext().getResources().openRawResource(rawId), "UTF-8");
				// Because the split happens at every semicolon, the script may not contain
				// semicolons inside string literals or trigger bodies; blank pieces, such as the
				// one after the final semicolon, are skipped.
				for (String statement : sql.split(";")) {
					if (statement.trim().length() > 0) {
						db.execSQL(statement);
					}
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}
}
