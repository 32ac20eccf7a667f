/*
 * Caches four pixel sizes converted from fixed dp values (15, 20, 30 and 60 dp) on first request,
 * so later calls skip DensityUtils. The density is fixed by whichever context is passed first.
 */
package com.dalvolin.utils;

import android.content.Context;

public class MetricsCache {

	/**
	 * Zero means "not yet computed", so a size that rounded to 0 px would be recomputed on every
	 * call.
	 */
	private static int smallSpacing = 0;
	private static int mediumSpacing = 0;
	private static int largeSpacing = 0;
	private static int loadingWidth = 0;

	// 小
	public static int getSmallSpacing(Context context) {
		if (smallSpacing == 0) {
			smallSpacing = DensityUtils.dp2px(context, 15);
		}
		return smallSpacing;
	}

	// 中
	public static int getMediumSpacing(Context context) {
		if (mediumSpacing == 0) {
			mediumSpacing =  DensityUtils.dp2px(context, 20);
		}
		return mediumSpacing;
	}

	// 大
	public static int getLargeSpacing(Context context) {
		if (largeSpacing == 0) {
			largeSpacing = DensityUtils.dp2px(context, 30);
		}
		return largeSpacing;
	}


	public static int getLoadingWidth(Context context) {
		if (loadingWidth == 0) {
			loadingWidth = DensityUtils.dp2px(context, 60);
		}
		return loadingWidth;
	}
}
