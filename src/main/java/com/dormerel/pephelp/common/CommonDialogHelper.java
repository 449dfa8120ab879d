/*
 * Builds and shows styled modal dialogs and routes button clicks back to a subclass through
 * onDialogAction. Each show method inflates a layout into a new Dialog and stores it in the shared
 * dialog field. It then gives the buttons small listener objects that hold this helper, picks day
 * or night colours from CommonUtils.isNightMode, sets the content view and shows it. The listeners
 * read the dialog field at click time, so dismiss and the callbacks act on the most recently shown
 * dialog. A show method must run before dismiss, since the field is null until then.
 */
package com.dormerel.pephelp.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormerel.pephelp.R;

public abstract class CommonDialogHelper{

	/**
	 * Package-private so the listener classes can cancel it and pass it to onDialogAction; each
	 * show call replaces it with a new Dialog.
	 */
	Dialog dialog;
    private Context context;

    public CommonDialogHelper(Context context){
    	this.context = context;
    	
    }
    
    /**
     * Receives the dialog when the confirm button of showCommonDialog or the button of
     * showTipDialogWithCallback is clicked; in the confirm case the dialog is still open, so the
     * callback must close it if needed.
     */
    public abstract void onDialogAction(Dialog dialog);              
    
    /**
     * Cancels the latest dialog; a NullPointerException follows if no show method has run yet,
     * because dialog starts null.
     */
    public void dismiss(){
    	dialog.cancel();
    }
    
    /**
     * needCenterNotice centres the message both ways; otherwise it is centred only vertically.
     * isCancelAble decides whether the back key can cancel the dialog. The confirm button calls
     * onDialogAction and leaves the dialog open.
     */
    public final void showCommonDialog(String dialogMessage, 
    		String btnOkText, String btnCancelText, 
    		boolean needCenterNotice,
    		boolean isCancelAble){
    	
		dialog = new Dialog(context, R.style.commondialog);
		LayoutInflater inflater = dialog.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_common, null);
		
		final TextView txtMessage = (TextView)dialogView.findViewById(R.id.commondialog_tipmsg);
		if(needCenterNotice){
			txtMessage.setGravity(Gravity.CENTER);
		}else{
			txtMessage.setGravity(Gravity.CENTER_VERTICAL);
		}
		txtMessage.setText(dialogMessage);
		
		final Button btnOk = (Button)dialogView.findViewById(R.id.commondialog_ok);
		btnOk.setText(btnOkText);
		btnOk.setOnClickListener(new ConfirmDialogListener(this));
		
		final Button btnCancel = (Button)dialogView.findViewById(R.id.commondialog_cancel);
		btnCancel.setText(btnCancelText);
		btnCancel.setOnClickListener(new DismissDialogListener(this));
		
		//根据夜晚模式调整对话框的样式
		if(CommonUtils.isNightMode(context)){			
			// The dark branch gives both buttons black text on dark selectors, while the day
			// branch uses the dialog_* colours instead.
			dialogView.findViewById(R.id.dialog_content_layout).setBackgroundColor(
							context.getResources().getColor(R.color.dark_bg_color));
			txtMessage.setTextColor(context.getResources().getColor(R.color.dark_select_text_color));
			btnOk.setBackgroundResource(R.drawable.dialog_btn_ok_selector_dark);
			btnCancel.setBackgroundResource(R.drawable.dialog_btn_cancel_selector_dark);
			
			btnOk.setTextColor(context.getResources().getColor(R.color.black));
			btnCancel.setTextColor(context.getResources().getColor(R.color.black));
		}else{
			dialogView.findViewById(R.id.dialog_content_layout).setBackgroundColor(
					context.getResources().getColor(R.color.dialog_bg_color));
			txtMessage.setTextColor(context.getResources().getColor(R.color.dialog_title_txt_color));
			btnOk.setBackgroundResource(R.drawable.dialog_btn_ok_selector);
			btnCancel.setBackgroundResource(R.drawable.dialog_btn_cancel_selector);
			
			btnOk.setTextColor(context.getResources().getColor(R.color.dialog_ok_btn_txt_color));
			btnCancel.setTextColor(context.getResources().getColor(R.color.dialog_cancel_btn_txt_color));
		}
		
		// The view is attached only after it is fully styled, and show comes last, so the dialog
		// first appears in its final look.
		dialog.setContentView(dialogView);
		dialog.setCancelable(isCancelAble);
		dialog.show();
    }
    
    /**
     * Single-button dialog whose button only cancels it, with no call to onDialogAction.
     */
    public final void showTipDialog(String dialogMessage, String btnText){
    	
		dialog = new Dialog(context, R.style.commondialog);
		LayoutInflater inflater = dialog.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_tip, null);
		final TextView txtMessage = (TextView)dialogView.findViewById(R.id.tipdialog_tipmsg);
		txtMessage.setText(dialogMessage);
		final Button btnOk = (Button)dialogView.findViewById(R.id.tipdialog_ok);
		btnOk.setText(btnText);
		btnOk.setOnClickListener(new CloseDialogListener(this));
		
		//根据夜晚模式调整对话框的样式
		if(CommonUtils.isNightMode(context)){			
			dialogView.findViewById(R.id.dialog_content_layout).setBackgroundColor(
							context.getResources().getColor(R.color.dark_bg_color));
			txtMessage.setTextColor(context.getResources().getColor(R.color.dark_select_text_color));
			btnOk.setBackgroundResource(R.drawable.dialog_btn_ok_selector_dark);
			btnOk.setTextColor(context.getResources().getColor(R.color.black));
		}else{
			dialogView.findViewById(R.id.dialog_content_layout).setBackgroundColor(
					context.getResources().getColor(R.color.dialog_bg_color));
			txtMessage.setTextColor(context.getResources().getColor(R.color.dialog_title_txt_color));
			btnOk.setBackgroundResource(R.drawable.dialog_btn_ok_selector);
			btnOk.setTextColor(context.getResources().getColor(R.color.dialog_ok_btn_txt_color));
		}
		
		dialog.setContentView(dialogView);
		// Tip dialogs can always be cancelled, unlike showCommonDialog, where the caller decides.
		dialog.setCancelable(true);
		dialog.show();
    }
    
    /**
     * Same layout and styling as showTipDialog, but the button cancels the dialog first and then
     * calls onDialogAction, so the callback receives a dialog that is already cancelled.
     */
    public final void showTipDialogWithCallback(String dialogMessage, String btnText){
    	
		dialog = new Dialog(context, R.style.commondialog);
		LayoutInflater inflater = dialog.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_tip, null);
		final TextView txtMessage = (TextView)dialogView.findViewById(R.id.tipdialog_tipmsg);
		txtMessage.setText(dialogMessage);
		final Button btnOk = (Button)dialogView.findViewById(R.id.tipdialog_ok);
		btnOk.setText(btnText);
		btnOk.setOnClickListener(new CancelAndCallbackListener(this));
		//根据夜晚模式调整对话框的样式
		if(CommonUtils.isNightMode(context)){			
			dialogView.findViewById(R.id.dialog_content_layout).setBackgroundColor(
							context.getResources().getColor(R.color.dark_bg_color));
			txtMessage.setTextColor(context.getResources().getColor(R.color.dark_select_text_color));
			btnOk.setBackgroundResource(R.drawable.dialog_btn_ok_selector_dark);
			btnOk.setTextColor(context.getResources().getColor(R.color.black));
		}else{
			dialogView.findViewById(R.id.dialog_content_layout).setBackgroundColor(
					context.getResources().getColor(R.color.dialog_bg_color));
			txtMessage.setTextColor(context.getResources().getColor(R.color.dialog_title_txt_color));
			btnOk.setBackgroundResource(R.drawable.dialog_btn_ok_selector);
			btnOk.setTextColor(context.getResources().getColor(R.color.dialog_ok_btn_txt_color));
		}
		
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		dialog.show();
    }
    
    /**
     * Uses its own layout with the message in listen_dialog_content and a fixed button label; the
     * button only cancels the dialog.
     */
    public final void showListenDialog(String dialogMessage){
    	
		dialog = new Dialog(context, R.style.commondialog);
		LayoutInflater inflater = dialog.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_show_listen, null);
		final TextView txtMessage = (TextView)dialogView.findViewById(R.id.listen_dialog_content);
		txtMessage.setText(dialogMessage);
		final Button btnOk = (Button)dialogView.findViewById(R.id.tipdialog_ok);
		btnOk.setText("确定");
		btnOk.setOnClickListener(new CancelDialogListener(this));
		
		//根据夜晚模式调整对话框的样式
		if(CommonUtils.isNightMode(context)){			
			dialogView.findViewById(R.id.dialog_content_layout).setBackgroundColor(
							context.getResources().getColor(R.color.dark_bg_color));
			txtMessage.setTextColor(context.getResources().getColor(R.color.dark_select_text_color));
			btnOk.setBackgroundResource(R.drawable.dialog_btn_ok_selector_dark);
			btnOk.setTextColor(context.getResources().getColor(R.color.black));
		}else{
			dialogView.findViewById(R.id.dialog_content_layout).setBackgroundColor(
					context.getResources().getColor(R.color.dialog_bg_color));
			txtMessage.setTextColor(context.getResources().getColor(R.color.dialog_title_txt_color));
			btnOk.setBackgroundResource(R.drawable.dialog_btn_ok_selector);
			btnOk.setTextColor(context.getResources().getColor(R.color.dialog_ok_btn_txt_color));
		}
		
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		dialog.show();
    }
}
