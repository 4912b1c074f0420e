/*
 * Maps NewThemeItemBean through greenDAO's AbstractDao. Properties, createTable, both bindValues
 * and both readEntity methods depend on one column order: _id, NAME, DISPLAY_ICON. Writes go
 * through bindValues, reads through readKey and readEntity, and after an insert
 * updateKeyAfterInsert copies the new row id into the bean.
 */
package com.video.master.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.video.master.greendao.entity.NewThemeItemBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps NewThemeItemBean objects to rows of NEW_THEME_ITEM_BEAN, keyed by the _id column.
 */
public class NewThemeItemBeanDao extends AbstractDao<NewThemeItemBean, Long> {

    public static final String TABLENAME = "NEW_THEME_ITEM_BEAN";

    public static class Properties {
        /**
         * The first number is the column's place in the statement and cursor; the true marks Id as
         * the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property DisplayIcon = new Property(2, String.class, "displayIcon", false, "DISPLAY_ICON");
    }

    public NewThemeItemBeanDao(DaoConfig config) {
        super(config);
    }

    public NewThemeItemBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT lets SQLite pick _id when none is bound, and SQLite then never hands out
        // the id of a deleted row again.
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_THEME_ITEM_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT ," +
                "\"DISPLAY_ICON\" TEXT );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_THEME_ITEM_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewThemeItemBean entity) {
        // Bindings stay on a statement until cleared, so clearing first lets a field that is null
        // now go in as NULL instead of keeping an earlier value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind positions count from 1, so properties 0, 1 and 2 bind at positions 1, 2 and 3.
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String displayIcon = entity.getDisplayIcon();
        if (displayIcon != null) {
            stmt.bindString(3, displayIcon);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NewThemeItemBean entity) {
        // Binds the same values as the DatabaseStatement form, for Android's own SQLiteStatement;
        // the two must change together.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String displayIcon = entity.getDisplayIcon();
        if (displayIcon != null) {
            stmt.bindString(3, displayIcon);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this bean's columns start in the cursor, so the bean can be read from a
        // wider row; with offset 0 the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NewThemeItemBean readEntity(Cursor cursor, int offset) {
        // Checking isNull first keeps a NULL column as a null field rather than a read value.
        return new NewThemeItemBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, NewThemeItemBean entity, int offset) {
        // Fills an existing bean in place from the same three columns, so a reused bean also takes
        // the row's nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(NewThemeItemBean entity, long rowId) {
        // Writes the row id of the insert into the bean, so a bean inserted without an id has one
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NewThemeItemBean entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(NewThemeItemBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks beans of this table as ones whose rows can be updated.
        return true;
    }
}
