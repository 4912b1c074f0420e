/*
 * Keeps the last initialization arguments the host gave ChargeLockerAPI and replays them into the
 * plugin when load events arrive. ChargeLockerAPI fills InitParams through refresh and its
 * setters, and onPluginLoadSuccess reads them back to call initAPIWithUserFrom. Both acting
 * callbacks react only to the one package name they compare; the other listener callbacks do
 * nothing.
 */
package com.cs.bd.dyload.pl.chargelocker;

import android.content.Context;

import com.cs.bd.dyload.manager.IPluginLoadListener;
import com.cs.bd.dyload.manager.IPluginReloadListener;

/**
 * 当 CL Plugin 加载成功, 发生重启后
 */
public class ConvenientDyObserver implements IPluginLoadListener, IPluginReloadListener {

  public static class InitParams {
    public CLProductType mProductType;
    public String mGoogleAdId;
    public long mInstallTimeMillis;
    public int mUpgrade;
    public String mBuychannel;
    public String mDataChannel;
    public Integer mUserFrom;
    public int mChannel;
    public String mEntranceID;

    public void refresh(CLProductType productType, String googleAdId,
        long installTimeMillis, int upgrade, String buychannel, Integer userFrom, String dataChannel,
        int channel, String entranceID) {
      mProductType = productType;
      mGoogleAdId = googleAdId;
      mInstallTimeMillis = installTimeMillis;
      mUpgrade = upgrade;
      mBuychannel = buychannel;
      mUserFrom = userFrom;
      mDataChannel = dataChannel;
      mChannel = channel;
      mEntranceID = entranceID;
    }
    
    public void setBuyChannel(String buychannel, Integer userFrom) {
      mBuychannel = buychannel;
      // A null userFrom keeps the previous value: with 3 stored, setBuyChannel("x", null) leaves
      // 3, while setBuyChannel("x", 5) stores 5.
      mUserFrom = userFrom == null ? mUserFrom : userFrom;
    }
    
    public void setGoogleAdId(String googleAdId) {
      mGoogleAdId = googleAdId;
    }

  }
  
  public InitParams mInitParams;

  private Context mContext;

  public ConvenientDyObserver(Context context) {
    // Only the application context is held, so this long-lived observer does not keep the caller's
    // Activity or Service alive.
    mContext = context.getApplicationContext();
    mInitParams = new InitParams();
  }

  @Override
  public void beforeReloadPlugin(String pkgName) {
    // Only the package compared here triggers ProcessUtil.killCLProc before a reload.
    if (!"com.cs.bd.clapp".equals(pkgName)) {
      return;
    }
    // 结束掉使用CL插件的进程
    ProcessUtil.killCLProc(mContext);
  }


  @Override
  public void onAutoLoadPluginsFinish() {
  }

  @Override
  public void onAutoLoadPluginsStart() {
  }

  @Override
  public void onPluginLoadFailed(String pkgName, int errorCode,
      String inpath) {
  }

  @Override
  public void onPluginLoadStart(String pkgName) {
    
  }

  @Override
  public void onPluginLoadSuccess(String pkgName) {
    if (!"com.cs.bd.clapp".equals(pkgName)) {
      return;
    }
    // 当 CL 插件包加载完成之后就初始化 CL 插件
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(mContext);
    if (iChargeLocker != null){
      try {
        iChargeLocker.initAPIWithUserFrom(mContext, mInitParams.mProductType, mInitParams.mGoogleAdId, 
            mInitParams.mInstallTimeMillis, mInitParams.mUpgrade, mInitParams.mBuychannel, mInitParams.mUserFrom, 
            mInitParams.mDataChannel, mInitParams.mChannel, mInitParams.mEntranceID);
      } catch (Throwable e) {
        //兼容api改变
        e.printStackTrace();
        // This fallback runs after any Throwable from the newer call and passes the same fields
        // except mUserFrom. Its own exceptions propagate to whoever delivered the callback.
        iChargeLocker.initAPI(mContext, mInitParams.mProductType, mInitParams.mGoogleAdId, 
            mInitParams.mInstallTimeMillis, mInitParams.mUpgrade, mInitParams.mBuychannel, mInitParams.mDataChannel, 
            mInitParams.mChannel, mInitParams.mEntranceID);
      }
    }
  }

  @Override
  public void onSdcardPluginFileError(String pkgName, int errorCode,
      String inpath) {
    
  }

}
