/*
 * Maps an entrance id from 0 to 8 to the raw resource of its subscription banner through a switch.
 */
package com.video.master.subscribe.ui.videotext;

import com.video.master.R;

public class SubBannerRes {
	public static int getBannerRes(int entrancyId) {
		int res = 0;
		switch (entrancyId) {
			case 0:
				res = R.raw.sub_banner_magic;
				break;
			case 1:
				res = R.raw.sub_banner_easy;
				break;
			case 2:
				res = R.raw.sub_banner_font;
				break;
			case 3:
				res = R.raw.sub_banner_music;
				break;
			case 4:
				res = R.raw.sub_banner_joke;
				break;
			case 5:
				res = R.raw.sub_banner_vanish;
				break;
			case 6:
				res = R.raw.sub_banner_art;
				break;
			case 7:
				res = R.raw.sub_banner_mayiyahei;
				break;
			case 8:
				res = R.raw.sub_banner_face_swap;
				break;
			// Any other id, negatives included, leaves res at 0, so callers get 0 instead of a
			// resource id.
			default:

				break;
		}
		return res;
	}
}
