/*
 * Loading dialog with an animated image, tracked through a static instance that points at the
 * latest dialog built. showLoading builds and styles a new dialog but does not show it, so the
 * caller must call show(). setMessage updates the text of that latest dialog and needs showLoading
 * to have run first.
 */
package com.dormerel.pephelp.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerel.pephelp.R;

public final class LoadingDialog extends Dialog{

	private static LoadingDialog instance = null;
	private Context context=null;
	
	private LoadingDialog(Context context) { 

        super(context, R.style.commondialog);
    } 
	
	public static LoadingDialog showLoading(Context context){
		instance = new LoadingDialog(context);
		
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		instance.setContentView(v);
		
		//根据夜晚模式调整背景色
		View contentBg = v.findViewById(R.id.dialog_content_layout);
		if(CommonUtils.isNightMode(context)){
			contentBg.setBackgroundColor(context.getResources().getColor(R.color.dark_bg_color));
		}else{
			contentBg.setBackgroundColor(context.getResources().getColor(R.color.commonbg_color));
		}
		
		//设置对话框居中显示
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		instance.setCancelable(true);
		
		return instance;
	}
	
	public static LoadingDialog setMessage(String message){
		TextView progressMessage = (TextView)instance.findViewById(R.id.id_tv_loadingmsg);
		if(progressMessage != null){
			progressMessage.setText(message);
		}
		return instance;
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus){
		// Starts the frame animation once the window gains focus, using the static instance's
		// image view, whose background must be an AnimationDrawable.
		if(instance != null){
			ImageView imageView = (ImageView)instance.findViewById(R.id.loadingImageView);
			AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
			animation.start();
		}
	}

}
