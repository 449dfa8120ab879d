/*
 * Stand-in for the ad / offer-wall / points service's listener (not the real SDK): told when the
 * offer wall closes.
 */
package cn.waps;

public class AppListener {

	public void onOffersClose() {
	}
}
