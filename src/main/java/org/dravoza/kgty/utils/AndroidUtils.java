/*
 * Converts between dip and pixels with the display density, and turns Chinese characters into
 * toneless pinyin through pinyin4j.
 */
package org.dravoza.kgty.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 屏幕单位换算与汉字转拼音
 */
public class AndroidUtils {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 is 4.5 +
		// 0.5, which becomes 5.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** 汉字转全拼，其他字符不变；null 作空串 */
	public static String cn2Spell(String chinese) {
		StringBuilder sb = new StringBuilder();
		if (chinese == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : chinese.toCharArray()) {
			String[] spell = null;
			try {
				spell = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A character with several readings uses the first. A character with no reading, such
			// as a digit or Latin letter, stays as it is, so "李a" becomes "lia".
			sb.append(spell != null && spell.length > 0 ? spell[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
