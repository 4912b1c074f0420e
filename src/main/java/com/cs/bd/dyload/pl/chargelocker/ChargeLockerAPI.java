/*
 * Static entry points a host app calls to drive the charge-locker plugin. Most methods look up the
 * plugin's IChargeLocker through CLDyManagerProxy, forward their arguments to it, and return a
 * fixed fallback when no instance is available. The two init methods create one shared
 * ConvenientDyObserver and store their arguments in its InitParams before calling
 * CLDyManagerProxy.init. The buy-channel and ad-id setters keep those stored values current, so
 * the observer can replay initialization with the latest values. Overloads without a product type
 * forward to the longer forms with CLProductType.DefaultProduct and an empty extra.
 */
package com.cs.bd.dyload.pl.chargelocker;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.dyload.manager.DyloadConfig;

public class ChargeLockerAPI {

	/**
	 * Values the plugin may return from getLockerSwitch4Constant; when no plugin instance is
	 * available, this class returns -1 instead, which is none of these.
	 */
	public static final int LOCKER_SWITCH_DEFULE = 0;
	public static final int LOCKER_SWITCH_ALL_ON = 1;
	public static final int LOCKER_SWITCH_ON_AD_OFF = 2;
	public static final int LOCKER_SWITCH_ALL_OFF = 3;
	/**
	 * Created by the first initAPI or initAPIWithUserFrom call and then kept for the process, so
	 * later calls reuse it with the context of that first call. The setters below update it only
	 * once it exists.
	 */
	private static ConvenientDyObserver sConvenientDyObserver;

//============================转调非默认产品代码==================

	/**
	 * @deprecated 请使用 applyHolder(Context)
	 */
	public static boolean applyHolder(Context context, CLProductType productID,
			String extra) {
	  // A null IChargeLocker means the proxy has no plugin instance to offer; each forwarding
	  // method then returns its own fallback, which is false here.
	  final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
			return iChargeLocker.applyHolder(context, productID, extra);
		}
		return false;
	}

	/**
	 * @deprecated 请使用 canShowTipBox(Context)
	 */
	public static boolean canShowTipBox(Context context, CLProductType productID,
			String extra) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
			return iChargeLocker.canShowTipBox(context, productID, extra);
		}
		return false;
	}
	
	public static boolean canShowUserLockerSwitch(Context context) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
			return iChargeLocker.canShowUserLockerSwitch(context);
		}
		return false;
	}

	public static void clearLocalHttpConfig(Context context) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
		  iChargeLocker.clearLocalHttpConfig(context);
		}
	}

	/**
	 * 功能: 这个方法用于分渠道实现充电锁屏的开关 每个产品渠道会有一些充电锁屏的开关的规则 这个方法都会记录开关那些的相关信息
	 * 
	 * @param context
	 * @param productID
	 * @param extra
	 * @return
	 * @deprecated 请使用 getGuideAble(Context);
	 */
	public static boolean getGuideAble(Context context, CLProductType productID,
			String extra) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
			return iChargeLocker.getGuideAble(context, productID, extra);
		}
		return false;
	}

	/**
	 * 获取充电锁屏的广告开关
	 * 
	 * @param context
	 * @return
	 * @deprecated 请使用 getLockerADSwitch(Context)
	 */
	public static boolean getLockerADSwitch(Context context, CLProductType productID,
			String extra) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
			return iChargeLocker.getLockerADSwitch(context, productID, extra);
		}
		return false;
	}

	/**
	 * 获取充电锁屏的开关
	 * 
	 * @param context
	 * @return
	 * @deprecated 请使用 getLockerSwitch(Context)
	 */
	public static boolean getLockerSwitch(Context context,
			CLProductType productID, String extra) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
			return iChargeLocker.getLockerSwitch(context, productID, extra);
		}
		// Unlike the other boolean getters, the fallback here is true, so the locker reads as
		// switched on when no plugin instance is available.
		return true;
	}

	/**
	 * 获取充电锁屏启动时获取渠道配置中的启动开关类型
	 * 
	 * @param context
	 * @return LOCKER_SWITCH_DEFULE 默认 LOCKER_SWITCH_ALL_ON 打开CL所有开关
	 *         LOCKER_SWITCH_ON_AD_OFF 打开CL开关，关闭广告开关 LOCKER_SWITCH_ALL_OFF 关闭CL所有开关
	 * @deprecated
	 */
	public static int getLockerSwitch4Constant(Context context) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
			return iChargeLocker.getLockerSwitch4Constant(context);
		}
		// -1 lies outside the LOCKER_SWITCH_* range, so a caller can tell the no-plugin case apart
		// from LOCKER_SWITCH_DEFULE (0).
		return -1;
	}

	/**
	 * 获取按钮用显示
	 * 
	 * @param context
	 * @return
	 * @deprecated 请使用getSetSwitchVisibility(Context)
	 */
	public static boolean getSetSwitchVisibility(Context context,
			CLProductType productID, String extra) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
			return iChargeLocker.getSetSwitchVisibility(context, productID, extra);
		}
		return false;
	}

	/**
	 * 告知SDK,包安装移除
	 * 
	 * @param context
	 */
	public static void informPackageChange(Context context, String pkg) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
		   iChargeLocker.informPackageChange(context, pkg);
		}
	}

	/**
	 * 获取用户传递的
	 * 
	 * @param context
	 * @param productId
	 * @param googleAdId
	 * @param installTimeMillis
	 * @param upgrade
	 * @param buychannel
	 * @param buycTime
	 * @param channel
	 * @return
	 * @deprecated
	 */
	public static boolean initAPI(Context context, CLProductType productId,
			String googleAdId, long installTimeMillis, int upgrade,
			String buychannel, String buycTime, int channel, String entranceID) {
	  // The observer is created lazily and never replaced, so only the first caller's context is
	  // kept.
	  if (sConvenientDyObserver == null ){
	    sConvenientDyObserver = new ConvenientDyObserver(context);
	  }
	  // buycTime goes into refresh's dataChannel slot and userFrom is stored as null.
	  // onPluginLoadSuccess later passes mDataChannel back in the buycTime position, so the replay
	  // matches this call.
	  sConvenientDyObserver.mInitParams.refresh(productId, googleAdId, installTimeMillis, upgrade, buychannel, null, buycTime, channel, entranceID);
	  // Parameters are stored before the observer is handed to the proxy, so when the observer's
	  // onPluginLoadSuccess reads mInitParams, it already sees this call's values.
	  CLDyManagerProxy.init(context, productId, sConvenientDyObserver);
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
    if (iChargeLocker != null){
      // A plugin instance that is already available is initialized at once. Either way the method
      // returns true.
      iChargeLocker.initAPI(context, productId, googleAdId, installTimeMillis, upgrade, buychannel, buycTime, channel, entranceID);
    }
		return true;
	}
	
  /**
   * 获取用户传递的
   * 
   * @param context
   * @param productId
   * @param googleAdId
   * @param installTimeMillis
   * @param upgrade
   * @param buychannel
   * @param buycTime
   * @param channel
   * @return
   */
  public static boolean initAPIWithUserFrom(Context context, CLProductType productId,
      String googleAdId, long installTimeMillis, int upgrade,
      String buychannel, Integer userFrom, String buycTime, int channel,
      String entranceID) {
    if (sConvenientDyObserver == null ){
      sConvenientDyObserver = new ConvenientDyObserver(context);
    }
    // Unlike the deprecated initAPI, this stores the caller's userFrom, so a replay by the
    // observer can pass it on.
    sConvenientDyObserver.mInitParams.refresh(productId, googleAdId, installTimeMillis, upgrade, buychannel, userFrom, buycTime, channel, entranceID);
    CLDyManagerProxy.init(context, productId, sConvenientDyObserver);
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
    if (iChargeLocker != null){
      // Any Throwable from the newer plugin method is printed, and the call then falls back to
      // initAPI, which drops userFrom. Exceptions thrown by that fallback are not caught.
      try {
        return iChargeLocker.initAPIWithUserFrom(context, productId, googleAdId, installTimeMillis, upgrade, buychannel, userFrom, buycTime, channel,
                                        entranceID);
      } catch (Throwable e) {
        e.printStackTrace();
      }
      // Reached only after the newer call threw; a normal return from initAPIWithUserFrom has
      // already returned its result.
      return iChargeLocker.initAPI(context, productId, googleAdId, installTimeMillis, upgrade, buychannel, buycTime, channel, entranceID);
    }
    // Returns true even when no plugin instance is available; the stored parameters stay in the
    // observer for onPluginLoadSuccess.
    return true;
  }

	/**
	 * @deprecated
	 */
	public static void openChargeLockerActivity(Context context) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
      iChargeLocker.openChargeLockerActivity(context);
		}
	}

	/**
	 * @deprecated 请使用openChargeLockerActivityWithConfig(Context)
	 * @param productID
	 */
	public static void openChargeLockerActivityWithConfig(Context context,
			CLProductType productID, String extra) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
      iChargeLocker.openChargeLockerActivityWithConfig(context, productID, extra);
		}
	}

	public static void reSetLockerSwitch(Context context) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
      iChargeLocker.reSetLockerSwitch(context);
		}
	}

	/**
	 * @deprecated 请使用 setBuychannelAndUserFrom(Context, CLProductType, String, Integer)
	 */
	public static boolean setBuychannel(Context context, CLProductType productID,
			String channelID) {
	  // Before any init call there is no observer, so the new channel reaches only a plugin
	  // instance that is already available. The null userFrom leaves any stored mUserFrom
	  // unchanged.
	  if (sConvenientDyObserver != null){
	    sConvenientDyObserver.mInitParams.setBuyChannel(channelID, null);
	  }
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
      return iChargeLocker.setBuychannel(context, productID, channelID);
		}
		return false;
	}
	
	public static boolean setBuychannelAndUserFrom(Context context, CLProductType productID,
	    String channelID, Integer userFrom) {
    if (sConvenientDyObserver != null){
      // The channel is stored for replay on plugin load; a null userFrom keeps the value already
      // stored, so a stored 2 stays 2.
      sConvenientDyObserver.mInitParams.setBuyChannel(channelID, userFrom);
    }
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
    if (iChargeLocker != null){
      // Uses the same fallback as initAPIWithUserFrom: if the newer method throws, the call drops
      // back to setBuychannel, which ignores userFrom.
      try {
        return iChargeLocker.setBuychannelAndUserFrom(context, productID, channelID, userFrom);
      } catch (Throwable e) {
        e.printStackTrace();
      }
      return iChargeLocker.setBuychannel(context, productID, channelID);
    }
    return false;
  }

	public static void setExtensionClazz(Context context, Class<?> clazz) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
      iChargeLocker.setExtensionClazz(context, clazz);
		}	
	}

	/**
	 * @deprecated 请使用 setGoogleAdId(Context,String)
	 */
	public static boolean setGoogleAdId(Context context,
			CLProductType productID, String AD_id) {
	  if (sConvenientDyObserver != null){
	    // Keeps the stored ad id current, so a later replay on plugin load sends this id rather
	    // than the one given at init.
	    sConvenientDyObserver.mInitParams.setGoogleAdId(AD_id);
	  }
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
		  return iChargeLocker.setGoogleAdId(context, productID, AD_id);
		}
		return false;
	}

	/**
	 * @deprecated 请使用 setGuide(Context, boolean);
	 */
	public static void setGuide(Context context, CLProductType productID,
			String extra, boolean b) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
      iChargeLocker.setGuide(context, productID, extra, b);
		}
	}

	public static boolean setLockerADSwitch(Context context, boolean b) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
		  return iChargeLocker.setLockerADSwitch(context, b);
		}
		return false;
	}

  /**
   * @deprecated 请使用 setLockerSwitch(Context, boolean);
   */
	public static void setLockerSwitch(Context context,
			CLProductType productID, String extra, boolean b) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
      iChargeLocker.setLockerSwitch(context, productID, extra, b);
		}
	}

	public static boolean setShowChargeLockerScreenOnUsbIn(Context context, boolean b) {
	  final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
    if (iChargeLocker != null){
      return iChargeLocker.setShowChargeLockerScreenOnUsbIn(context, b);
    }
    return false;
	}

	public static void setShowLog(Context context, boolean isShow) {
		// Host logging is switched before the plugin lookup, so it changes even when no plugin
		// instance is available.
		LogUtils.setShowLog(isShow);
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
      iChargeLocker.setShowLog(isShow);
		}
	}

	public static boolean setSupportIronscr(Context context, boolean isAble) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
			return iChargeLocker.setSupportIronscr(context, isAble);
		}
		return false;
	}

	/**
	 * 设置是否使用测试服
	 */
	public static void setTestServer(Context context, boolean isTest) {
    final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
      iChargeLocker.setTestServer(context, isTest);
    }
	}

	/**
	 * 停止充电锁屏服务
	 * 
	 * @param context
	 * @param delay
	 *            延迟停止的时间
	 */
	public static void stopChargeLockerService(Context context, long delay) {
	  final IChargeLocker iChargeLocker = CLDyManagerProxy.getIChargeLocker(context);
		if (iChargeLocker != null){
	    iChargeLocker.stopChargeLockerService(context, delay);
		}
	}
	
	/**
	 * 设置是否使用测试插件产品ID
	 */
	public static void useTestProduct(Context context, boolean useTest) {
	  // Changes only the loader configuration and never touches the plugin instance or the
	  // observer.
	  DyloadConfig.getInstance().setUseTestPluginProductId(useTest);
	}
	
//============================转调默认产品代码==================

	public static boolean applyHolder(Context context) {
		// The product-less overloads below pass DefaultProduct and an empty extra, so they keep
		// the fallbacks of the methods they call; for example, getLockerSwitch(Context) still
		// returns true without a plugin.
		return applyHolder(context, CLProductType.DefaultProduct, "");
	}

	public static boolean canShowTipBox(Context context) {
		return canShowTipBox(context, CLProductType.DefaultProduct, "");
	}

	public static boolean getGuideAble(Context context) {
		return getGuideAble(context, CLProductType.DefaultProduct, "");
	}

	public static boolean getLockerADSwitch(Context context) {
		return getLockerADSwitch(context, CLProductType.DefaultProduct, "");
	}

	public static boolean getLockerSwitch(Context context) {
		return getLockerSwitch(context, CLProductType.DefaultProduct, "");
	}

	public static boolean getSetSwitchVisibility(Context context) {
		return getSetSwitchVisibility(context, CLProductType.DefaultProduct, "");
	}

	public static void openChargeLockerActivityWithConfig(Context context) {
		openChargeLockerActivityWithConfig(context, CLProductType.DefaultProduct, "");
	}

	public static void setGuide(Context context, boolean b) {
		setGuide(context, CLProductType.DefaultProduct, "", b);
	}

	public static void setLockerSwitch(Context context, boolean b) {
		setLockerSwitch(context, CLProductType.DefaultProduct, "", b);
	}

	public static boolean setGoogleAdId(Context context, String AD_id) {
		return setGoogleAdId(context, CLProductType.DefaultProduct, AD_id);
	}
	
	/**
	 * 移除了 productId 参数
	 * 
	 * @param googleAdId
	 * @param installTimeMillis
	 * @param upgrade
	 * @param channelID
	 * @param channel
	 * @return
	 */
	public static boolean initAPI(Context context, String googleAdId,
	      long installTimeMillis, int upgrade,
	      String channelID, int channel) {
		// channelID fills the buychannel slot, while buycTime and entranceID are passed empty;
		// upgrade and channel pass through unchanged.
		return initAPI(context, CLProductType.DefaultProduct, googleAdId, installTimeMillis, upgrade, channelID, "", channel, "");
	}
	
	public static void applicationOnCreate(Context context) {
	}
	
}
