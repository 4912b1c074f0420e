/*
 * Enumerates two logo modes, NORMAL and CHRISTMAS, carrying no other data.
 */
package com.video.master.hideapplogo

enum class LogoMode {
	NORMAL, CHRISTMAS
}
