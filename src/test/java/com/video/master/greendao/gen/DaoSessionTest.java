/*
 * Tests the greenDAO-generated session on a database opened through DevOpenHelper before each
 * test. It checks that NotificationBean fields round-trip, including boxed booleans and unset
 * fields that read back as null. It checks that an ABTestUploadFixBean gets its row id on insert
 * and loads back by that id. It also checks that an upgrade leaves both tables empty.
 */
package com.video.master.greendao.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.video.master.greendao.entity.ABTestUploadFixBean;
import com.video.master.greendao.entity.NotificationBean;

import org.greenrobot.greendao.database.Database;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    private DaoMaster.DevOpenHelper helper;
    private DaoSession session;

    @Before
    public void openDatabase() {
        helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "test.db");
        // The first writable open creates the schema's tables, and the session hands out the DAOs.
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    @Test
    public void notificationRowKeepsNullsAndBooleans() {
        NotificationBean bean = new NotificationBean();
        bean.setMId("42");
        bean.setMTitle("title");
        bean.setMIntentType(3);
        bean.setMIsLedEnable(true);
        bean.setMIsSoundEnable(false);
        session.getNotificationBeanDao().insert(bean);

        List<NotificationBean> rows = session.getNotificationBeanDao().loadAll();
        assertEquals(1, rows.size());
        NotificationBean read = rows.get(0);
        assertEquals("42", read.getMId());
        assertEquals("title", read.getMTitle());
        // Fields never set read back as null, because the getters return boxed types.
        assertNull(read.getMContent());
        assertEquals(Integer.valueOf(3), read.getMIntentType());
        assertEquals(Boolean.TRUE, read.getMIsLedEnable());
        assertEquals(Boolean.FALSE, read.getMIsSoundEnable());
        assertNull(read.getMIsMatchFilter());
    }

    @Test
    public void abTestResultGetsRowIdAndReadsBackByKey() {
        // The constructor argument comes back as the business id.
        ABTestUploadFixBean bean = new ABTestUploadFixBean(7);
        bean.setABTestId(11);
        bean.setFilterId(13);
        ABTestUploadFixBeanDao dao = session.getABTestUploadFixBeanDao();
        // greenDAO writes the new row id back into the entity, which the next assertion checks.
        long rowId = dao.insert(bean);

        assertEquals(Long.valueOf(rowId), bean.getId());
        ABTestUploadFixBean read = dao.load(rowId);
        assertNotNull(read);
        assertEquals(7, read.getBusinessId());
        assertEquals(11, read.getABTestId());
        assertEquals(13, read.getFilterId());
    }

    @Test
    public void upgradeDropsEveryTable() {
        session.getNotificationBeanDao().insert(new NotificationBean());
        session.getABTestUploadFixBeanDao().insert(new ABTestUploadFixBean(1));
        Database db = helper.getWritableDb();

        // DevOpenHelper's upgrade drops every table and creates them again, so rows from before
        // are gone.
        helper.onUpgrade(db, DaoMaster.SCHEMA_VERSION - 1, DaoMaster.SCHEMA_VERSION);

        // A new session is used so that nothing cached in the old session's identity scope plays a
        // part.
        DaoSession fresh = new DaoMaster(db).newSession();
        assertTrue(fresh.getNotificationBeanDao().loadAll().isEmpty());
        assertTrue(fresh.getABTestUploadFixBeanDao().loadAll().isEmpty());
    }
}
