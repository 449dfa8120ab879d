/*
 * Runs the points screen. It shows the saved balance on every resume and opens a dialog for
 * entering a payment amount. The two help links refresh points through AppConnect and show a help
 * text, and the offers wall opens with OffersCloseListener attached. Points results arrive on
 * getUpdatePoints or getUpdatePointsFailed, which save the balance and post message 0 to
 * PointsHandler. awardPointsForAmount turns a paid amount into points, and recharge starts a
 * payment through PayConnect with PayResultCallback.
 */
package com.dormerel.pephelp.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsListener;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;
import com.wanpu.pay.PayConnect;

public class PointsActivity extends BaseActivity implements View.OnClickListener, UpdatePointsListener {
	TextView pointsValue;
	Handler handler = new PointsHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points);

		setupTopBar("获取积分");
		findViewById(R.id.points_downsoft).setOnClickListener(this);
		findViewById(R.id.layout_points_pay).setOnClickListener(this);
		findViewById(R.id.points_tencent).setOnClickListener(this);
		findViewById(R.id.points_sina).setOnClickListener(this);
		findViewById(R.id.points_renren).setOnClickListener(this);

		TextView questionOne = (TextView) findViewById(R.id.points_question01);
		questionOne
				.setText(Html
						.fromHtml("<u>1.已成功付费，但积分获取失败？</u>"));
		questionOne.setOnClickListener(this);

		TextView questionTwo = (TextView) findViewById(R.id.points_question02);
		questionTwo.setText(Html.fromHtml("<u>2.免费积分失败？</u>"));
		questionTwo.setOnClickListener(this);

		pointsValue = (TextView) findViewById(R.id.points_value);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		pointsValue.setText("当前积分值:" + getPoints2());
	}
	
	/**
	 * Balances of 2 or below are not stored, and a stored balance under 150 also sets
	 * Constants.showPointsLayoutKey. Both outcomes post message 0, so PointsHandler responds on
	 * the handler's thread.
	 */
	@Override
	public void getUpdatePoints(String arg0, int point) {
		if (point > 2) {
			prefs.edit()
			.putInt("mypoints_pephelp", point).commit();
			if (point < 150)
				prefs.edit().putBoolean(Constants.showPointsLayoutKey, true)
				.commit();
		}
		handler.obtainMessage(0).sendToTarget();
	}

	@Override
	public void getUpdatePointsFailed(String arg0) {
		handler.obtainMessage(0).sendToTarget();
	}
	
  /**
   * Rates by amount: 1 to 4 gives 50 per unit, exactly 5 gives 300, above 5 up to 9 gives 60 per
   * unit, exactly 10 gives 700, and above 10 up to 19 gives 70 per unit. Exactly 20 gives 2000,
   * and all other amounts, including those below 1 or between 9 and 10, give 100 per unit.
   * Examples: 3 gives 150, 8 gives 480, 15 gives 1050 and 30 gives 3000. Fractions are truncated
   * by the int cast.
   */
  public final void awardPointsForAmount(float paramFloat) {
	    int points = 0;

	    if ((paramFloat >= 1.0D) && (paramFloat <= 4.0F))
	      points = (int)(50.0F * paramFloat);
	    else if (paramFloat == 5.0F)
	      points = 300;
	    else if ((paramFloat > 5.0F) && (paramFloat <= 9.0F))
	      points = (int)(60.0F * paramFloat);
	    else if (paramFloat == 10.0F)
	      points = 700;
	    else if ((paramFloat > 10.0F) && (paramFloat <= 19.0F))
	      points = (int)(70.0F * paramFloat);
	    else if (paramFloat == 20.0F)
	      points = 2000;
	    else
	      points = (int)(100.0F * paramFloat);

	    // The local balance is read before the award call and raised by the same amount right
	    // away, without waiting for AppConnect's reply on getUpdatePoints.
	    int myPoint = prefs.getInt("mypoints_pephelp", 0);
	    AppConnect.getInstance(context).awardPoints(points, this);
	    prefs.edit().putInt("mypoints_pephelp", myPoint + points).commit();
	}

  /**
   * An empty string leaves the amount at 0. Text that is not a number throws
   * NumberFormatException, which is printed, and no payment starts. The order id joins the current
   * time in milliseconds with a fixed suffix.
   */
  public final void recharge(String paramString) {
    try {
      float amount = 0.0F;
      String str = PayConnect.getInstance(this).getDeviceId(this);
      if (!"".equals(paramString))
        amount = Float.valueOf(paramString).floatValue();
      PayConnect.getInstance(this).pay(this, System.currentTimeMillis() + "_pephelper0905", str, amount, "小学英语助手积分充值", "充值获取积分", "", new PayResultCallback(this));
    } catch (NumberFormatException localNumberFormatException) {
      localNumberFormatException.printStackTrace();
    } 
  }

  @Override
  public void onClick(View paramView) {
    switch (paramView.getId()) {
	  // The amount field and the dialog go to AmountConfirmListener, and PointsCancelListener gets
	  // the dialog.
	  case R.id.layout_points_pay:
		View payView = getLayoutInflater().inflate(R.layout.dialog_pay, null);
		Dialog dialog = new Dialog(context, R.style.commondialog);
		Button okButton = (Button) payView.findViewById(R.id.pay_dialog_ok_btn);
		Button cancelButton = (Button) payView.findViewById(R.id.pay_dialog_cancel_btn);
		EditText amountInput = (EditText) payView.findViewById(R.id.pay_dialog_et_value);
		okButton.setOnClickListener(new AmountConfirmListener(this, amountInput, dialog));
		cancelButton.setOnClickListener(new PointsCancelListener(this, dialog));
		dialog.setContentView(payView);
		dialog.show();
		break;
	// Both help links first request a points refresh, whose result returns on getUpdatePoints, and
	// then show their help text.
	case R.id.points_question01:
		AppConnect.getInstance(this).getPoints(this);
		showAlert(getResources().getString(R.string.point_question01));
		break;
	case R.id.points_question02:
		AppConnect.getInstance(this).getPoints(this);
		showAlert(getResources().getString(R.string.point_question02));
		break;
	case R.id.points_downsoft:
		// The close listener is set before showAppOffers, so the points refresh runs when the
		// offers screen closes.
		showToast("正在打开软件列表界面...");

		// 设置推荐列表关闭监听
		AppConnect.getInstance(this).setOffersCloseListener(
				new OffersCloseListener(this));
		// 弹出应用推荐详细界面
		AppConnect.getInstance(context).showAppOffers(context);
		break;
	default:       
    }
 }
}
