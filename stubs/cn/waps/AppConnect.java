/*
 * Stand-in for the ad / offer-wall / points service (not the real SDK, which is not rebuilt here).
 * It keeps a points balance that only awardPoints and spendPoints change; it starts at 0 and grants
 * nothing by itself. The offer wall, feedback, update check and more-apps list show nothing of
 * their own; the offer wall reports itself closed at once.
 */
package cn.waps;

import android.content.Context;

public class AppConnect {

	static final String CURRENCY = "积分";

	private static final AppConnect instance = new AppConnect();

	private int balance;

	private AppListener offersCloseListener;

	public static AppConnect getInstance(Context context) {
		return instance;
	}

	public synchronized void getPoints(UpdatePointsListener listener) {
		listener.getUpdatePoints(CURRENCY, balance);
	}

	public synchronized void awardPoints(int points, UpdatePointsListener listener) {
		balance += points;
		listener.getUpdatePoints(CURRENCY, balance);
	}

	public synchronized void spendPoints(int points, UpdatePointsListener listener) {
		if (points > balance) {
			listener.getUpdatePointsFailed("积分不足");
			return;
		}
		balance -= points;
		listener.getUpdatePoints(CURRENCY, balance);
	}

	public void setOffersCloseListener(AppListener listener) {
		offersCloseListener = listener;
	}

	public void showAppOffers(Context context) {
		if (offersCloseListener != null) {
			offersCloseListener.onOffersClose();
		}
	}

	public void showFeedback(Context context) {
	}

	public void checkUpdate(Context context) {
	}

	public void showMore(Context context) {
	}
}
