/*
 * Shows a grid of the sections named in titles through GroupZongListAdapter and maps each grid
 * position to a page or a delete prompt. openUnit sends position 0 to YinbiaoUnitActivity. It
 * splits the rest into three ranges for ZongUnitActivity, each with its own tag and an index
 * counted from the start of its range. confirmDelete picks one of three delete dialogs by the same
 * ranges.
 */
package com.dormerel.pephelp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;

import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.MyGridView;
import com.dormerel.pephelp.zong.YinbiaoUnitActivity;
import com.dormerel.pephelp.zong.ZongUnitActivity;

public class GroupZongActivity extends BaseActivity {

    private MyGridView gridView;
    
    /**
     * Fourteen titles, one per grid position: 0 is the single first entry, and 1–5, 6–10 and 11–13
     * form the three ranges that openUnit and confirmDelete test.
     */
    String[] titles = new String[]{ "音标","听力","听力","听力","听力","听力","口语","口语","口语","口语","口语","故事","故事","故事"};
    

    Handler handler = new GroupZongHandler(GroupZongActivity.this);
    
    int[] unitCounts = new int[]{10, 10,10,5,10};
    
    int[] reviewCounts = new int[]{6, 6,6,6,6};
    
    int[] storyCounts = new int[]{10, 10,8};

	/*删除部分文件点击事件*/
	static void confirmDelete(GroupZongActivity activity, int position){
		// The dialogs get the unshifted grid position, unlike openUnit, and position 0 matches no
		// branch and shows nothing; the last test is a separate if, but its range cannot overlap
		// the first two.
		if(position>0 && position<6){
			new GroupZongListenDeleteDialog(activity, activity.context, position)
					.showCommonDialog("确定要删除该部分的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。", "确定删除", "取消", false, true);
		}else if(position>=6 && position<11){
			new GroupZongSpeakDeleteDialog(activity, activity.context, position)
					.showCommonDialog("确定要删除该部分的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。", "确定删除", "取消", false, true);
		}
		if(position>=11){
			new GroupZongStoryDeleteDialog(activity, activity.context, position)
					.showCommonDialog("确定要删除该部分的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。", "确定删除", "取消", false, true);
		}
	}

	/*单元点击事件*/
	public final void openUnit(int position){
		Bundle bundle = new Bundle();
		
		if(position ==0){
			bundle.putInt(Constants.termIndexExtra, position);
			bundle.putString(Constants.termNameExtra, titles[position]);
			
			startPageFromParent(bundle, YinbiaoUnitActivity.class);
		}else if(position>0 && position<6){
			bundle.putInt(Constants.termIndexExtra, position-1);
			bundle.putString(Constants.termNameExtra, titles[position]);
			bundle.putInt(Constants.termTagExtra, 500);
			startPageFromParent(bundle, ZongUnitActivity.class);
		}else if(position>=6 && position<11){
			bundle.putInt(Constants.termIndexExtra, position-6);
			bundle.putString(Constants.termNameExtra, titles[position]);
			// Position 8, for example, gives index 2, title "口语" and tag 200.
			bundle.putInt(Constants.termTagExtra, 200);
			startPageFromParent(bundle, ZongUnitActivity.class);
		}else if(position>=11){
			// Positions 11 to 13 map to indexes 0 to 2 with tag 400.
			bundle.putInt(Constants.termIndexExtra, position-11);
			bundle.putString(Constants.termNameExtra, titles[position]);
			bundle.putInt(Constants.termTagExtra, 400);
			startPageFromParent(bundle, ZongUnitActivity.class);
		}	    	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_zong);
		gridView = (MyGridView) findViewById(R.id.group_other_gridview);
		
		GroupZongListAdapter adapter=new GroupZongListAdapter(this);
		
		gridView.setAdapter(adapter);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		
	}


	@Override
	public void onResume() {
		super.onResume();
	}

}
