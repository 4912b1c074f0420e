/*
 * Maps NotificationBean objects to the NOTIFICATION_BEAN table through greenDAO's AbstractDao,
 * with every column nullable and no primary key. bindValues writes the fourteen fields into
 * statement slots 1 to 14, leaving any null field unbound so that it is stored as NULL. readEntity
 * reads them back from cursor columns at offset plus 0 to 13 and turns NULL into Java null.
 * Booleans are stored as integers 1 or 0 and read back as true for any nonzero value. The key type
 * is Void, so the key hooks return null or false, and rows can be inserted and queried but not
 * addressed by key. Column order, Property ordinals, slots and offsets must stay aligned.
 */
package com.video.master.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.video.master.greendao.entity.NotificationBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NotificationBeanDao extends AbstractDao<NotificationBean, Void> {

    public static final String TABLENAME = "NOTIFICATION_BEAN";

    /**
     * Properties of entity NotificationBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary-key flag is false even for mId, so the table declares no key and mId is an
         * ordinary column in queries.
         */
        public final static Property MId = new Property(0, String.class, "mId", false, "M_ID");
        public final static Property MType = new Property(1, String.class, "mType", false, "M_TYPE");
        public final static Property MExtra = new Property(2, String.class, "mExtra", false, "M_EXTRA");
        public final static Property MBundle = new Property(3, String.class, "mBundle", false, "M_BUNDLE");
        public final static Property MAction = new Property(4, String.class, "mAction", false, "M_ACTION");
        public final static Property MContent = new Property(5, String.class, "mContent", false, "M_CONTENT");
        public final static Property MTitle = new Property(6, String.class, "mTitle", false, "M_TITLE");
        public final static Property MIcon = new Property(7, String.class, "mIcon", false, "M_ICON");
        public final static Property MLayout = new Property(8, String.class, "mLayout", false, "M_LAYOUT");
        /**
         * Integer rather than int lets a missing intent type be stored as SQL NULL instead of 0.
         */
        public final static Property MIntentType = new Property(9, Integer.class, "mIntentType", false, "M_INTENT_TYPE");
        /**
         * The four Boolean properties live in INTEGER columns, written as 1 or 0 by bindValues, so
         * any raw SQL against them must compare with numbers.
         */
        public final static Property MIsMatchFilter = new Property(10, Boolean.class, "mIsMatchFilter", false, "M_IS_MATCH_FILTER");
        public final static Property MIsLedEnable = new Property(11, Boolean.class, "mIsLedEnable", false, "M_IS_LED_ENABLE");
        public final static Property MIsSoundEnable = new Property(12, Boolean.class, "mIsSoundEnable", false, "M_IS_SOUND_ENABLE");
        public final static Property MVibrationEnable = new Property(13, Boolean.class, "mVibrationEnable", false, "M_VIBRATION_ENABLE");
    }


    public NotificationBeanDao(DaoConfig config) {
        super(config);
    }
    
    public NotificationBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL or PRIMARY KEY, so SQLite keeps only its implicit rowid and
        // accepts rows whose fields are all null, including repeated mId values.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_BEAN\" (" +
                "\"M_ID\" TEXT," + // 0: mId
                "\"M_TYPE\" TEXT," + // 1: mType
                "\"M_EXTRA\" TEXT," + // 2: mExtra
                "\"M_BUNDLE\" TEXT," + // 3: mBundle
                "\"M_ACTION\" TEXT," + // 4: mAction
                "\"M_CONTENT\" TEXT," + // 5: mContent
                "\"M_TITLE\" TEXT," + // 6: mTitle
                "\"M_ICON\" TEXT," + // 7: mIcon
                "\"M_LAYOUT\" TEXT," + // 8: mLayout
                "\"M_INTENT_TYPE\" INTEGER," + // 9: mIntentType
                "\"M_IS_MATCH_FILTER\" INTEGER," + // 10: mIsMatchFilter
                "\"M_IS_LED_ENABLE\" INTEGER," + // 11: mIsLedEnable
                "\"M_IS_SOUND_ENABLE\" INTEGER," + // 12: mIsSoundEnable
                "\"M_VIBRATION_ENABLE\" INTEGER);"); // 13: mVibrationEnable
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping deletes every stored notification; DevOpenHelper does this on each schema
        // version change.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationBean entity) {
        // The statement is reused, so clearing is required; any slot skipped below for a null
        // field would otherwise keep the value bound for the previous entity.
        stmt.clearBindings();
 
        String mId = entity.getMId();
        if (mId != null) {
            // Slot numbers are the Property ordinal plus one, because statement parameters count
            // from 1 while ordinals and cursor offsets count from 0.
            stmt.bindString(1, mId);
        }
 
        String mType = entity.getMType();
        if (mType != null) {
            stmt.bindString(2, mType);
        }
 
        String mExtra = entity.getMExtra();
        if (mExtra != null) {
            stmt.bindString(3, mExtra);
        }
 
        String mBundle = entity.getMBundle();
        if (mBundle != null) {
            stmt.bindString(4, mBundle);
        }
 
        String mAction = entity.getMAction();
        if (mAction != null) {
            stmt.bindString(5, mAction);
        }
 
        String mContent = entity.getMContent();
        if (mContent != null) {
            stmt.bindString(6, mContent);
        }
 
        String mTitle = entity.getMTitle();
        if (mTitle != null) {
            stmt.bindString(7, mTitle);
        }
 
        String mIcon = entity.getMIcon();
        if (mIcon != null) {
            stmt.bindString(8, mIcon);
        }
 
        String mLayout = entity.getMLayout();
        if (mLayout != null) {
            stmt.bindString(9, mLayout);
        }
 
        Integer mIntentType = entity.getMIntentType();
        if (mIntentType != null) {
            // The Integer is unboxed and widened to long, so an intent type of 3 is stored as
            // INTEGER 3.
            stmt.bindLong(10, mIntentType);
        }
 
        Boolean mIsMatchFilter = entity.getMIsMatchFilter();
        if (mIsMatchFilter != null) {
            // True is written as 1 and false as 0, while null leaves the slot NULL, which gives
            // three distinct stored states per flag.
            stmt.bindLong(11, mIsMatchFilter ? 1L: 0L);
        }
 
        Boolean mIsLedEnable = entity.getMIsLedEnable();
        if (mIsLedEnable != null) {
            stmt.bindLong(12, mIsLedEnable ? 1L: 0L);
        }
 
        Boolean mIsSoundEnable = entity.getMIsSoundEnable();
        if (mIsSoundEnable != null) {
            stmt.bindLong(13, mIsSoundEnable ? 1L: 0L);
        }
 
        Boolean mVibrationEnable = entity.getMVibrationEnable();
        if (mVibrationEnable != null) {
            stmt.bindLong(14, mVibrationEnable ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationBean entity) {
        // Binds exactly like the DatabaseStatement overload, for callers that pass the framework
        // SQLiteStatement directly; a change to either overload must be mirrored in the other to
        // keep slots consistent.
        stmt.clearBindings();
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(1, mId);
        }
 
        String mType = entity.getMType();
        if (mType != null) {
            stmt.bindString(2, mType);
        }
 
        String mExtra = entity.getMExtra();
        if (mExtra != null) {
            stmt.bindString(3, mExtra);
        }
 
        String mBundle = entity.getMBundle();
        if (mBundle != null) {
            stmt.bindString(4, mBundle);
        }
 
        String mAction = entity.getMAction();
        if (mAction != null) {
            stmt.bindString(5, mAction);
        }
 
        String mContent = entity.getMContent();
        if (mContent != null) {
            stmt.bindString(6, mContent);
        }
 
        String mTitle = entity.getMTitle();
        if (mTitle != null) {
            stmt.bindString(7, mTitle);
        }
 
        String mIcon = entity.getMIcon();
        if (mIcon != null) {
            stmt.bindString(8, mIcon);
        }
 
        String mLayout = entity.getMLayout();
        if (mLayout != null) {
            stmt.bindString(9, mLayout);
        }
 
        Integer mIntentType = entity.getMIntentType();
        if (mIntentType != null) {
            stmt.bindLong(10, mIntentType);
        }
 
        Boolean mIsMatchFilter = entity.getMIsMatchFilter();
        if (mIsMatchFilter != null) {
            stmt.bindLong(11, mIsMatchFilter ? 1L: 0L);
        }
 
        Boolean mIsLedEnable = entity.getMIsLedEnable();
        if (mIsLedEnable != null) {
            stmt.bindLong(12, mIsLedEnable ? 1L: 0L);
        }
 
        Boolean mIsSoundEnable = entity.getMIsSoundEnable();
        if (mIsSoundEnable != null) {
            stmt.bindLong(13, mIsSoundEnable ? 1L: 0L);
        }
 
        Boolean mVibrationEnable = entity.getMVibrationEnable();
        if (mVibrationEnable != null) {
            stmt.bindLong(14, mVibrationEnable ? 1L: 0L);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is nothing to read and every row yields a null
        // key.
        return null;
    }    

    @Override
    public NotificationBean readEntity(Cursor cursor, int offset) {
        // The offset lets the entity's columns start later in the cursor row; with offset 5, mId
        // is read from column 5 and mVibrationEnable from column 18. A stored flag of 2 reads back
        // as true, since any nonzero value counts, and NULL reads back as null rather than false.
        NotificationBean entity = new NotificationBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mExtra
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mBundle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mAction
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mContent
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mTitle
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mIcon
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mLayout
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // mIntentType
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // mIsMatchFilter
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // mIsLedEnable
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // mIsSoundEnable
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0 // mVibrationEnable
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NotificationBean entity, int offset) {
        // Fills an existing object in place and overwrites every field, setting null wherever the
        // column is NULL, so no value from the object's previous state survives.
        entity.setMId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMExtra(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMBundle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMAction(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMLayout(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMIntentType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        // getShort != 0 turns 1 into true and 0 into false; only a NULL column gives null.
        entity.setMIsMatchFilter(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setMIsLedEnable(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setMIsSoundEnable(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setMVibrationEnable(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
     }
    
    /**
     * With no key field on the entity there is nowhere to store the row id SQLite assigned, so the
     * new row cannot be found again by key after insert.
     */
    @Override
    protected final Void updateKeyAfterInsert(NotificationBean entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(NotificationBean entity) {
        // Always null whatever the entity holds, so key-based operations have no key to work with
        // for this table.
        return null;
    }

    @Override
    public boolean hasKey(NotificationBean entity) {
        // Returns false for every entity regardless of its field values, since none can carry a
        // key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that updates are permitted; locating a row to update still depends
        // on getKey, which yields null here.
        return true;
    }
    
}
