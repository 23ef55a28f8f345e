package com.torderio.chat.commons;

import android.graphics.Color;

public class ColorParser {

	/**
	 * A colour written without "#", e.g. "f3f3f3".
	 */
	public static int parseColor(String rrggbb) {
		return Color.parseColor("#" + rrggbb);
	}
}
