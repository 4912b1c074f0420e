/*
 * Maps ABTestUploadFixBean objects to rows of the ABTEST_UPLOAD_FIX_BEAN SQLite table for
 * greenDAO's AbstractDao base class, which runs inserts, updates and queries through the binding
 * and reading hooks here. On writes, bindValues places the four fields into statement slots 1 to
 * 4. On reads, readEntity pulls them from cursor columns at offset plus 0 to 3. Every column is
 * addressed by position, so the column order in createTable, the Property ordinals and both the
 * bind and read indexes must stay aligned. The long id is the row key, and after an insert the row
 * id SQLite assigned is copied back onto the entity.
 */
package com.video.master.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.video.master.greendao.entity.ABTestUploadFixBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ABTestUploadFixBeanDao extends AbstractDao<ABTestUploadFixBean, Long> {

    public static final String TABLENAME = "ABTEST_UPLOAD_FIX_BEAN";

    /**
     * Properties of entity ABTestUploadFixBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make this the key column _id, and the ordinal equals
         * the cursor offset readEntity uses for it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MBusinessId = new Property(1, int.class, "mBusinessId", false, "M_BUSINESS_ID");
        public final static Property MABTestId = new Property(2, int.class, "mABTestId", false, "M_ABTEST_ID");
        public final static Property MFilterId = new Property(3, int.class, "mFilterId", false, "M_FILTER_ID");
    }


    public ABTestUploadFixBeanDao(DaoConfig config) {
        super(config);
    }
    
    public ABTestUploadFixBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ABTEST_UPLOAD_FIX_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_BUSINESS_ID\" INTEGER NOT NULL ," + // 1: mBusinessId
                "\"M_ABTEST_ID\" INTEGER NOT NULL ," + // 2: mABTestId
                "\"M_FILTER_ID\" INTEGER NOT NULL );"); // 3: mFilterId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ABTEST_UPLOAD_FIX_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ABTestUploadFixBean entity) {
        // Statements are reused, so clearing comes first; without it a null id would leave the
        // previous entity's id bound in slot 1.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 as SQL NULL, so SQLite picks a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMBusinessId());
        stmt.bindLong(3, entity.getMABTestId());
        stmt.bindLong(4, entity.getMFilterId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ABTestUploadFixBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMBusinessId());
        stmt.bindLong(3, entity.getMABTestId());
        stmt.bindLong(4, entity.getMFilterId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null rather than 0 for a NULL _id, so a missing key can be told apart from key
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ABTestUploadFixBean readEntity(Cursor cursor, int offset) {
        ABTestUploadFixBean entity = new ABTestUploadFixBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // mBusinessId
            cursor.getInt(offset + 2), // mABTestId
            cursor.getInt(offset + 3) // mFilterId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ABTestUploadFixBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMBusinessId(cursor.getInt(offset + 1));
        entity.setMABTestId(cursor.getInt(offset + 2));
        entity.setMFilterId(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ABTestUploadFixBean entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so a later update or delete
        // through this DAO addresses the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ABTestUploadFixBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ABTestUploadFixBean entity) {
        // True once the id has been set, for example by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
