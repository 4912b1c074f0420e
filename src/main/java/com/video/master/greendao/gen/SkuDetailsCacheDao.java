/*
 * A greenDAO data-access class that stores SkuDetailsCache entities in SQLite and reads them back.
 * Each Properties entry gives a column's ordinal. bindValues writes a field to parameter
 * ordinal+1, and the readEntity methods read cursor column offset+ordinal. So the Properties
 * order, the CREATE TABLE column order, the bind indices and the cursor reads must all match.
 * After an insert, updateKeyAfterInsert copies the new rowid into the entity. From then on, getKey
 * and hasKey see it as stored.
 */
package com.video.master.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.video.master.greendao.entity.SkuDetailsCache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps SkuDetailsCache objects to rows of SKU_DETAILS_CACHE, keyed by the _id column.
 */
public class SkuDetailsCacheDao extends AbstractDao<SkuDetailsCache, Long> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "SKU_DETAILS_CACHE";

    /**
     * Ordinals run 0 to 5 in table column order; changing one means changing the bind index and
     * cursor offset in every method below.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key; it is a boxed Long, so null stands for an
         * entity not yet inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sku = new Property(1, String.class, "sku", false, "SKU");
        public final static Property SubPeriod = new Property(2, String.class, "subPeriod", false, "SUB_PERIOD");
        public final static Property FreeTrialPeriod = new Property(3, String.class, "freeTrialPeriod", false, "FREE_TRIAL_PERIOD");
        public final static Property PriceCurrencyCode = new Property(4, String.class, "priceCurrencyCode", false, "PRICE_CURRENCY_CODE");
        /**
         * Primitive long, so the column is NOT NULL and it is bound and read without null checks.
         */
        public final static Property PriceAmountMicros = new Property(5, long.class, "priceAmountMicros", false, "PRICE_AMOUNT_MICROS");
    }

    public SkuDetailsCacheDao(DaoConfig config) {
        super(config);
    }

    public SkuDetailsCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, calling this on a database that already has the table is not an
     * error.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite never reuse the rowid of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"SKU_DETAILS_CACHE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"SKU\" TEXT ," +
                "\"SUB_PERIOD\" TEXT ," +
                "\"FREE_TRIAL_PERIOD\" TEXT ," +
                "\"PRICE_CURRENCY_CODE\" TEXT ," +
                "\"PRICE_AMOUNT_MICROS\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SKU_DETAILS_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SkuDetailsCache entity) {
        // The statement is reused across entities and null fields skip their bind, so without
        // clearing, a previous entity's value would stay at that index instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id unbound (NULL), so SQLite assigns the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String sku = entity.getSku();
        if (sku != null) {
            stmt.bindString(2, sku);
        }
        String subPeriod = entity.getSubPeriod();
        if (subPeriod != null) {
            stmt.bindString(3, subPeriod);
        }
        String freeTrialPeriod = entity.getFreeTrialPeriod();
        if (freeTrialPeriod != null) {
            stmt.bindString(4, freeTrialPeriod);
        }
        String priceCurrencyCode = entity.getPriceCurrencyCode();
        if (priceCurrencyCode != null) {
            stmt.bindString(5, priceCurrencyCode);
        }
        stmt.bindLong(6, entity.getPriceAmountMicros());
    }

    /**
     * Same binding for the platform SQLiteStatement; keep it in step with the DatabaseStatement
     * version.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SkuDetailsCache entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String sku = entity.getSku();
        if (sku != null) {
            stmt.bindString(2, sku);
        }
        String subPeriod = entity.getSubPeriod();
        if (subPeriod != null) {
            stmt.bindString(3, subPeriod);
        }
        String freeTrialPeriod = entity.getFreeTrialPeriod();
        if (freeTrialPeriod != null) {
            stmt.bindString(4, freeTrialPeriod);
        }
        String priceCurrencyCode = entity.getPriceCurrencyCode();
        if (priceCurrencyCode != null) {
            stmt.bindString(5, priceCurrencyCode);
        }
        stmt.bindLong(6, entity.getPriceAmountMicros());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; column 0 of them is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SkuDetailsCache readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL as null, since getLong on NULL would give 0; column 5 is NOT
        // NULL and read directly.
        return new SkuDetailsCache(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.getLong(offset + 5));
    }

    @Override
    public void readEntity(Cursor cursor, SkuDetailsCache entity, int offset) {
        // Refreshes an existing instance in place, column for column like the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSku(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubPeriod(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFreeTrialPeriod(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPriceCurrencyCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPriceAmountMicros(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(SkuDetailsCache entity, long rowId) {
        // The rowid returned by the insert becomes the entity's id, e.g. 1 for the first row of an
        // empty table.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SkuDetailsCache entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SkuDetailsCache entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO issue UPDATEs for these entities by key.
        return true;
    }
}
