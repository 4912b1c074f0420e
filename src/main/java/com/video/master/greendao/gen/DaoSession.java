/*
 * Holds one ready DAO per entity for a single session. The constructor copies each DAO's
 * configuration from the map built by DaoMaster and gives each copy its own identity scope of the
 * requested type. It then builds the DAOs on those copies and registers them by entity class, so
 * the generic AbstractDaoSession methods can find them. clear empties every scope at once.
 */
package com.video.master.greendao.gen;

import com.video.master.greendao.entity.ABTestUploadFixBean;
import com.video.master.greendao.entity.NewThemeItemBean;
import com.video.master.greendao.entity.NotificationBean;
import com.video.master.greendao.entity.SkuDetailsCache;
import com.video.master.greendao.entity.Version;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These per-session copies are kept as fields so clear can reach each DAO's identity scope
     * later.
     */
    private final DaoConfig aBTestUploadFixBeanDaoConfig;
    private final DaoConfig newThemeItemBeanDaoConfig;
    private final DaoConfig notificationBeanDaoConfig;
    private final DaoConfig skuDetailsCacheDaoConfig;
    private final DaoConfig versionDaoConfig;

    private final ABTestUploadFixBeanDao aBTestUploadFixBeanDao;
    private final NewThemeItemBeanDao newThemeItemBeanDao;
    private final NotificationBeanDao notificationBeanDao;
    private final SkuDetailsCacheDao skuDetailsCacheDao;
    private final VersionDao versionDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning lets initIdentityScope set up a scope for this session only, leaving the
        // configuration held in DaoMaster's map unchanged for other sessions.
        aBTestUploadFixBeanDaoConfig = daoConfigMap.get(ABTestUploadFixBeanDao.class).clone();
        aBTestUploadFixBeanDaoConfig.initIdentityScope(type);

        newThemeItemBeanDaoConfig = daoConfigMap.get(NewThemeItemBeanDao.class).clone();
        newThemeItemBeanDaoConfig.initIdentityScope(type);

        notificationBeanDaoConfig = daoConfigMap.get(NotificationBeanDao.class).clone();
        notificationBeanDaoConfig.initIdentityScope(type);

        skuDetailsCacheDaoConfig = daoConfigMap.get(SkuDetailsCacheDao.class).clone();
        skuDetailsCacheDaoConfig.initIdentityScope(type);

        versionDaoConfig = daoConfigMap.get(VersionDao.class).clone();
        versionDaoConfig.initIdentityScope(type);

        // The DAOs are built only after the configs are cloned and scoped, because each DAO takes
        // its identity scope from the config it receives.
        aBTestUploadFixBeanDao = new ABTestUploadFixBeanDao(aBTestUploadFixBeanDaoConfig, this);
        newThemeItemBeanDao = new NewThemeItemBeanDao(newThemeItemBeanDaoConfig, this);
        notificationBeanDao = new NotificationBeanDao(notificationBeanDaoConfig, this);
        skuDetailsCacheDao = new SkuDetailsCacheDao(skuDetailsCacheDaoConfig, this);
        versionDao = new VersionDao(versionDaoConfig, this);

        // Registering by entity class lets base-class calls that take only an entity object pick
        // the right DAO from that object's class.
        registerDao(ABTestUploadFixBean.class, aBTestUploadFixBeanDao);
        registerDao(NewThemeItemBean.class, newThemeItemBeanDao);
        registerDao(NotificationBean.class, notificationBeanDao);
        registerDao(SkuDetailsCache.class, skuDetailsCacheDao);
        registerDao(Version.class, versionDao);
    }
    
    public void clear() {
        // Drops cached entities so later loads read rows again from the database; stored data is
        // not touched.
        aBTestUploadFixBeanDaoConfig.clearIdentityScope();
        newThemeItemBeanDaoConfig.clearIdentityScope();
        notificationBeanDaoConfig.clearIdentityScope();
        skuDetailsCacheDaoConfig.clearIdentityScope();
        versionDaoConfig.clearIdentityScope();
    }

    public ABTestUploadFixBeanDao getABTestUploadFixBeanDao() {
        return aBTestUploadFixBeanDao;
    }

    public NewThemeItemBeanDao getNewThemeItemBeanDao() {
        return newThemeItemBeanDao;
    }

    public NotificationBeanDao getNotificationBeanDao() {
        return notificationBeanDao;
    }

    public SkuDetailsCacheDao getSkuDetailsCacheDao() {
        return skuDetailsCacheDao;
    }

    public VersionDao getVersionDao() {
        return versionDao;
    }

}
