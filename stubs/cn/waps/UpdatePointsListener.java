/*
 * Stand-in for the ad / offer-wall / points service's callback (not the real SDK): AppConnect
 * reports the points balance, or a failure, through it.
 */
package cn.waps;

public interface UpdatePointsListener {

	void getUpdatePoints(String currencyName, int points);

	void getUpdatePointsFailed(String error);
}
