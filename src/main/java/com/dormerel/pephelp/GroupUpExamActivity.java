/*
 * Shows a grid of exam sections through GroupUpExamAdapter and turns a grid position into a page
 * start or a delete prompt. openUnit sends positions 0 to 2 to ZongUnitActivity with tag 300.
 * Positions 3 and up go to UpExamUnitActivity with the index shifted down by 3. confirmDelete
 * passes the raw position to ExamDeleteDialog.
 */
package com.dormerel.pephelp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;

import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.upexam.UpExamUnitActivity;
import com.dormerel.pephelp.zong.ZongUnitActivity;

public class GroupUpExamActivity extends BaseActivity {

    private GridView gridView;
    
    /**
     * One title per grid position; openUnit indexes it directly, so positions run from 0 to 7.
     */
    String[] titles = new String[]{ "单词","单词","单词","语法","语法","语法","语法","其他" };

    Handler handler = new ExamDeleteHandler(GroupUpExamActivity.this);
    
    int[] unitCounts = new int[]{10, 13,13};

	/*单元点击事件*/
	public final void openUnit(int position){
		Bundle bundle = new Bundle();
		
		if(position<3){
			bundle.putInt(Constants.termIndexExtra, position);
			bundle.putString(Constants.termNameExtra, titles[position]);
			bundle.putInt(Constants.termTagExtra, 300);
			
			startPageFromParent(bundle, ZongUnitActivity.class);
		}else if(position>=3){
			// Position 5, for example, opens UpExamUnitActivity with index 2 and title "语法"; no
			// tag is added on this path.
			bundle.putInt(Constants.termIndexExtra, position-3);
			bundle.putString(Constants.termNameExtra, titles[position]);
			startPageFromParent(bundle, UpExamUnitActivity.class);
		}	    	
	}
	/*删除课本点击事件*/
	public final void confirmDelete(int position){
		
		ExamDeleteDialog dialog = new ExamDeleteDialog(GroupUpExamActivity.this,context,position);
		
		dialog.showCommonDialog("确定要删除该课程的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。", "确定删除", "取消", false, true);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_up);
		gridView = (GridView) findViewById(R.id.group_other_gridview);
		
		GroupUpExamAdapter adapter=new GroupUpExamAdapter(this);
		
		gridView.setAdapter(adapter);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		
	}


	@Override
	public void onResume() {
		super.onResume();
	}

}
