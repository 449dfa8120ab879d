/*
 * Shared base activity that the app's screens extend. onCreate opens the private preferences file,
 * sets context to the activity and records the screen size, and most instance helpers depend on
 * those fields. The helpers keep a single LoadingDialog that the show methods reuse and
 * dismissLoading discards. They also open pages with a left-slide animation that finish reverses,
 * theme the top bar for night mode, and check network, storage and book-data state.
 */
package com.dormerel.pephelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.LoadingDialog;

import java.io.File;
import java.math.BigDecimal;

public class BaseActivity extends Activity {

	public int screenWidth;//屏幕宽度
	public int screenHeight;//屏幕高度
	/**
	 * Created lazily by the show methods and set back to null by dismissLoading, so one dialog is
	 * reused until it is dismissed.
	 */
	private LoadingDialog loadingDialog = null;
	public SharedPreferences prefs;
	public Context context;

	
	/*检查存储卡是否有足够空间，参数即单位（MB）
	 * 返回
	 * */
	public static boolean hasFreeSpaceMb(int requiredSize){
		boolean hasMb=false;
        
        //Stat filesystem
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        
        @SuppressWarnings("deprecation")
		long avaliableBlocks = stat.getAvailableBlocks();
        
		@SuppressWarnings("deprecation")
		int blockSize = stat.getBlockSize();        
        // The block count is a long, so the product is computed in long before truncating to whole
        // megabytes: 1000 blocks of 4096 bytes is 4,096,000 bytes, which gives 3, so a request for
        // 4 returns false.
        long freeSize =(avaliableBlocks * blockSize)/1024/1024;
        
        if(freeSize>=requiredSize) hasMb=true;
        
        return hasMb;
	}
	
	/*格式化数据文件大小
	 * 将输入整数，返回一个带有MG后缀的字符串
	 * 精确至小数点后两位 
	 * */
	public static String formatSize(int size){
		// Zero returns "0" with no unit. Negatives fall through both branches and return null.
		if(size==0){
			return "0";
		}else{
			String sizeLabel=null;
			
			// An int tops out near 2 GB, so this branch only sees values from 1.00 to 2.00, and
			// the label is cut, not rounded, after two decimals: 1073741824 gives "1.0", padded to
			// "1.0000" and cut to "1.00GB".
			if(size>=1024*1024*1024){
				int position=String.valueOf(1.0f*size/(1024*1024*1024)).indexOf(".");
	    		sizeLabel=String.valueOf(1.0f*size/(1024*1024*1024))+"000";
	    		sizeLabel=sizeLabel.substring(0, position+3)+"GB";
			}else if(size>0){
				// The plain text keeps small sizes out of scientific notation: 1024 gives "0.00MB".
				String mb=new BigDecimal(String.valueOf(1.0f * size/(1024*1024))).toPlainString();
				int position=mb.indexOf(".");
				// Padding with zeros guarantees two digits after the point: 1572864 bytes gives
				// "1.5", then "1.5000" and "1.50MB".
				sizeLabel=mb+"000";
	    		sizeLabel=sizeLabel.substring(0, position+3)+"MB";
			}
    		return sizeLabel;
		}
	}
	
	/*检查课本图片数据是否准备就绪
	 * True：就绪，False：未就绪
	 * */
	public static boolean isBookDataReady(){
		
		
		// The folder is checked only when pendingTab is 8 or below; any other tab, and any
		// exception while checking, falls through to true.
		if(HomeGroupActivity.pendingTab<=8){
			
			try{
				File bookFolder = new File(Constants.unsetPath+"/book2014");  
			    if(!bookFolder.exists()){
			    	return false;
			    }else if(!bookFolder.isDirectory()){
			    	return false;
			    }
			    
			    int fileNum = bookFolder.listFiles()==null ? 0 : bookFolder.listFiles().length;  
			    // Ready means the book2014 folder holds at least 17 entries; a null listing counts
			    // as 0 and returns false.
			    if(fileNum>=17) return true;
			    else return false;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	    return true;
	}
	
	/*获取乐豆*/
	public final int getPoints2(){
		// Reads the points counter from the preferences opened in onCreate, defaulting to 0 when
		// it was never stored.
		return prefs.getInt("mypoints_pephelp", 0);
	}
	
	/*启动一个页面*/
	public final void startPage(Bundle bundle, Class childClass){
		Intent intent = new Intent();
		intent.setClass(context, childClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
		// The animation is set right after startActivity so it applies to this transition; finish
		// plays the mirrored right-slide pair.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public final void showCancelableLoading(String message){
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.showLoading(this);
		}
		loadingDialog.setCancelable(true);
		LoadingDialog.setMessage(message);
		loadingDialog.show();
		
	}
	
	/** { "启动一个子页面","该方法用于TabActivity中获取Activity的Parent" } */
	public final void startPageFromParent(Bundle bundle, Class childClass) {
		Intent intent = new Intent();
		// The animation goes through the parent activity, so this method is meant for activities
		// embedded in a host, where getParent() returns that host.
		intent.setClass(this, childClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		Activity parentActivity = getParent();
		parentActivity.overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);
	}	
	
	/* 提示加载信息 */
	public final void showLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.showLoading(this);
		}
		loadingDialog.setCancelable(false);
		LoadingDialog.setMessage(message);
		loadingDialog.show();
	}
	
	/* 提示应用数据加载信息 */
	public final void showDataLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.showLoading(this);
		}
		// No cancelable flag is set here, so a dialog reused after showCancelableLoading stays
		// cancelable.
		LoadingDialog.setMessage("数据加载中，请稍候...");
		loadingDialog.show();
	}
	
	/* 显示提示信息 */
	public final void showToast(String message) {
		Toast.makeText(context, message, 2000).show();
	}	

	/* 隐藏加载信息 */
	public final void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Dropping the reference makes the next show call create a fresh dialog.
			loadingDialog = null;
		}

	}
	
	/* 显示提示弹出框 */
	public final void showAlert(String message) {
		new HomeGroupCancelDialog(this, context).showTipDialog(message,
				"我知道了！");
	}
	
	/* 设置顶栏通用信息 */
	public final void setupTopBar(String title) {
		TextView topTitleView = (TextView)findViewById(R.id.topbar_text);
		if(topTitleView != null){
			topTitleView.setText(title);
		}
		
		View topBarView = findViewById(R.id.base_topbar_layout);
		ImageView backButton = (ImageView)findViewById(R.id.topbar_left_iv);
		
		
		if(backButton != null){
			backButton.setOnClickListener(new BaseActivityFinishListener(this));
		}
		
		
		ImageView nightView = (ImageView)findViewById(R.id.base_iv_night);
		if(nightView != null){
			if(CommonUtils.isNightMode(this)){
				nightView.setVisibility(View.VISIBLE);
			}else{
				nightView.setVisibility(View.GONE);
			}
		}
		
		// Unlike the null-checked steps above, this theming uses the title, top bar and back
		// button directly, so the layout must contain all three views.
		if(CommonUtils.isNightMode(this)){
			topBarView.setBackgroundColor(getResources().getColor(R.color.dark_topbar_bg_color));
			topTitleView.setTextColor(getResources().getColor(R.color.dark_normal_text_color));
			backButton.setImageResource(R.drawable.ic_back_dark);
		}else{
			topBarView.setBackgroundColor(getResources().getColor(R.color.common_green_color));
			topTitleView.setTextColor(getResources().getColor(R.color.white));
			backButton.setImageResource(R.drawable.ic_back);
		}
	}	
	
	/*检查网络状态，返回boolean*/
	public final boolean isNetworkConnected() {  
	    ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo ni = mgr.getActiveNetworkInfo();  
	    // 判断是否有可用网络  
	    return ni != null && ni.isConnected();  
	} 
	
	/*检查WIFI状态，返回boolean*/
    public final boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network's state is compared with CONNECTED; a connection over any other
        // network type gives false.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }
	
	/*关闭页面*/
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getPoints2, startPage, showToast and showAlert rely on the prefs and context set here,
		// so subclasses must call super.onCreate before using them.
		prefs=this.getSharedPreferences(Constants.prefFileName, Context.MODE_PRIVATE);
		context=this;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		Log.v("info","base activity create");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
