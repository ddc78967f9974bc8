package com.brarara.wcs.util;

import android.icu.text.Transliterator;

/**
 * Turns Chinese text into its pinyin, lower case, without tones or spaces ("北京" gives
 * "beijing"), so a city list can be filtered and indexed by letter. Other characters are kept.
 */
public class CharacterParser {

	private static CharacterParser instance;

	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getSelling(String chs) {
		return transliterator.transliterate(chs).replace(" ", "");
	}
}
