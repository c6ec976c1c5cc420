/*
 * Holds one category's total with its share and colour index for drawing, and orders instances by
 * amount.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * One category's total for the charts. Sorting puts the largest amount first.
 */
public class MonthCollectInfo implements Comparable<MonthCollectInfo> {
	private String type;//类别
	private double money;//总额
	private double rotio;//占总额的比例
	private int imageType;//颜色序号
	private double maxMoney;//最大一项的比例

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public double getRotio() {
		return rotio;
	}
	public void setRotio(double rotio) {
		this.rotio = rotio;
	}
	public int getImageType() {
		return imageType;
	}
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
	public double getMaxMoney() {
		return maxMoney;
	}
	public void setMaxMoney(double maxMoney) {
		this.maxMoney = maxMoney;
	}

	/**
	 * 按金额从大到小
	 */
	@Override
	public int compareTo(MonthCollectInfo another) {
		// The arguments are swapped to get descending order. Example: with amounts 30 and 50,
		// compare(50, 30) is positive, so the 50 entry sorts first.
		return Double.compare(another.money, money);
	}
}
