package com.lanvolin.squirrelaccountbook.view;

/**
 * Called when a slice of a {@link PieChartView} is selected, by a tap or by setShowItem.
 */
public interface OnPieChartItemSelectedLinstener {

	/**
	 * @param index      slice index, -1 for the free part
	 * @param color      the slice color as "#rrggbb"
	 * @param size       the size given in setItemsSizes
	 * @param rate       the slice's share of the whole pie, 0 to 1
	 * @param isFreePart true for the part left over when the sizes add up to less than 1
	 * @param rotateTime how long the turn to the slice takes, in ms (0 without animation)
	 */
	void onPieChartItemSelected(PieChartView pieChart, int index, String color, float size,
			float rate, boolean isFreePart, float rotateTime);
}
