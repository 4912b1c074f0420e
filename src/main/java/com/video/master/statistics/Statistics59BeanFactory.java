package com.video.master.statistics;

import com.video.master.statistics.bean.Statistics59Bean;
import com.video.master.subscribe.data.SubscribeEntrance;

/**
 * 统计59信息bean工厂
 */
public class Statistics59BeanFactory {


	/**
	 * Each entry carries its code as a string, "1" through "5", read through getEnter.
	 */
	public enum PremiumType {
		//启动弹
		START("1"),
		//首次安装第几天弹
		INSTALL_N_DAY("2"),
		//水印弹
		WATHR_MARK("3"),
		//一键到付费页面
		PAY_ONE_KEY("4"),
		//多次使用存储模块的弹窗
		PAY_FILTER("5")
		;
		String enterCode;

		PremiumType(String enter) {
			enterCode = enter;
		}

		public String getEnter(){
			return enterCode;
		}
	}
	/**
	 * f000 统计
	 *
	 * @param operId
	 * @param entrance
	 * @return
	 */
	public static Statistics59Bean createF000Bean(String operId, SubscribeEntrance entrance) {
		Statistics59Bean bean = new Statistics59Bean(operId, "f000", "1", "", "");
		// The concatenation turns the entrance type into text, so entrance must not be null.
		bean.setEntrance("" + entrance.getType());
		return bean;
	}


	/**
	 * f000 统计，直接使用入口值
	 * @param operId
	 * @param entrance
	 * @return
	 */
	public static Statistics59Bean createF000BeanWithValue(String operId, String entrance) {
		// The entrance string is stored as given, with no conversion.
		Statistics59Bean bean = new Statistics59Bean(operId, "f000", "1", "", "");
		bean.setEntrance(entrance);
		return bean;
	}
	/**
	 * 带参数的j005
	 * @param operId
	 * @param securityCode
	 * @param entrance
	 * @return
	 */
	public static Statistics59Bean createJ005BeanWithParam(String operId, String securityCode, SubscribeEntrance entrance) {
		Statistics59Bean bean = new Statistics59Bean(operId, "j005", "1", securityCode, "");
		bean.setEntrance("" + entrance.getType());
		return bean;
	}

	/**
	 * j005统计
	 *
	 * @param operId
	 * @param entrance
	 * @return
	 */
	public static Statistics59Bean createJ005Bean(String operId, SubscribeEntrance entrance) {
		// Without a security code the third argument is "0", where createJ005BeanWithParam passes
		// "1".
		Statistics59Bean bean = new Statistics59Bean(operId, "j005", "0", "", "");
		bean.setEntrance("" + entrance.getType());
		return bean;
	}


}
