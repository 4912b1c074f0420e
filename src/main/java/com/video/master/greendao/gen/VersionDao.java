/*
 * A greenDAO data-access class for Version entities. Properties fixes each column's ordinal.
 * bindValues uses ordinal+1 as the SQLite parameter index, and readEntity reads cursor column
 * offset+ordinal. Those indices and the CREATE TABLE column order must stay aligned.
 * updateKeyAfterInsert stores the generated rowid back into the entity, which is what getKey and
 * hasKey read.
 */
package com.video.master.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.video.master.greendao.entity.Version;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps Version objects to rows of VERSION, keyed by the _id column.
 */
public class VersionDao extends AbstractDao<Version, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "VERSION";

    /**
     * Ordinals 0 to 2 follow the table's column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive int, so the column is NOT NULL and has no null check when bound or read.
         */
        public final static Property VersionCode = new Property(1, int.class, "versionCode", false, "VERSION_CODE");
        public final static Property VersionName = new Property(2, String.class, "versionName", false, "VERSION_NAME");
    }

    public VersionDao(DaoConfig config) {
        super(config);
    }

    public VersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ifNotExists true makes this safe to call when the table already exists; AUTOINCREMENT
        // keeps deleted rowids from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"VERSION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"VERSION_CODE\" INTEGER NOT NULL ," +
                "\"VERSION_NAME\" TEXT );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VERSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Version entity) {
        // Cleared first because the statement is reused and a null versionName skips its bind; the
        // old value would otherwise remain.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id NULL so SQLite picks the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVersionCode());
        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(3, versionName);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement; keep both versions in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Version entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVersionCode());
        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(3, versionName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Version readEntity(Cursor cursor, int offset) {
        // Arguments in column order; a NULL id or name becomes null, and the version code is read
        // directly.
        return new Version(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, Version entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersionCode(cursor.getInt(offset + 1));
        entity.setVersionName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(Version entity, long rowId) {
        // The new rowid becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Version entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Version entity) {
        // Expects a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
