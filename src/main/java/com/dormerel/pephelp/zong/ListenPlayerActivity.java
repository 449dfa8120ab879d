/*
 * Plays one unit's listening audio beside two pages in a ViewFlipper: the question page (pageIndex
 * 0) and the original text (pageIndex 1). onCreate sets the theme, keeps the screen on, registers
 * ListenPhoneStateListener, builds an AudioPlayer tied to the handler, picks the audio file, then
 * starts ListenLoader on a new thread. The load methods fill answers, timestamps and the two text
 * lists. Each runs only while its target is still empty, so a second call does nothing. The play
 * button's tag records whether the play or pause icon is shown, and onDestroy unregisters the
 * phone listener and releases the player.
 */
package com.dormerel.pephelp.zong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.MyPlaySeekbar;
import com.dormerel.pephelp.second.AudioPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ListenPlayerActivity extends BaseActivity implements View.OnClickListener { 
	private boolean darkTheme;
	private String title;
	private int bookIndex;
	private int unitIndex;
	public String playTag = "play";
	public String pauseTag = "pause";
	private String audioPath;
	private AudioPlayer audioPlayer;
	private PhoneStateListener phoneStateListener;
	private ImageButton playButton; 
	private ListView listView;
	private TextView answerToggle;
	/**
	 * Toggled by the top-bar text. ListenPageAdapter is redrawn after each change.
	 */
	boolean answersShown = false;
	Handler handler = new ListenHandler(this);
	Drawable divider = null;
	String[] answers;
	/**
	 * Question paragraphs from loadTextLines. originalTextList holds the paragraphs from
	 * loadOriginalText.
	 */
	ArrayList textList;
	ArrayList originalTextList;
	int selectedTextColor;
	int normalTextColor;
	/**
	 * 0 is the question page and 1 the original text. Its parity picks the flipper child.
	 */
	int pageIndex;
	int textSize;
	int progress;
	MyPlaySeekbar seekBar;
	private ViewFlipper flipper;
	Typeface typeface;
	/**
	 * Millisecond offsets filled by loadTimeStamps. The first entry is 0.
	 */
	ArrayList timeList;
	ListenPageAdapter adapter;
	
	/**
	 * 每个字符的编码减一，还原文本
	 */
	private static String unshiftChars(String text) {
		StringBuffer sbuffer = new StringBuffer();
		char[] cs = text.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			// Char arithmetic is cast back to char, so 'b' becomes 'a' and a char of value 0 wraps
			// to 0xFFFF.
			char c = (char) (cs[i] - 1);
			sbuffer.append(c+"");
		}
		return sbuffer.toString();
	}

	/**
	 * Gives the same audioPath to the player again. Both page tabs call this after pausing.
	 */
	private void playCurrentTrack() {
		audioPlayer.switchFile(audioPath);
	}

	private void showPauseButton() {
		playButton.setTag(pauseTag);
		// Night mode is checked on each call, not taken from darkTheme, to pick the icon.
		if(CommonUtils.isNightMode(this)) {
			playButton.setImageResource(R.drawable.ic_pause_normal_dark);
		} else {
			playButton.setImageResource(R.drawable.ic_pause_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_playorpause: 
			// The tag records which icon is shown. playTag means paused, so a tap resumes and
			// shows pause. Otherwise pausePlayback shows play and pauses.
			if (playButton.getTag().toString().equals(playTag)) {
				showPauseButton();
				audioPlayer.play();
			} else { 
				pausePlayback();
			}
			break;
			
		// The animations are set before setupPage, because setDisplayedChild plays whichever ones
		// are set. The right-push pair is used toward page 0 and the left-push pair toward page 1.
		case R.id.play_toqu: 
			pageIndex = 0;
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.push_right_in));  
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,R.anim.push_right_out)); 
			setupPage();
			// Pausing first leaves the play tag set before the track is switched, so the next tap
			// resumes.
			pausePlayback();
			playCurrentTrack();
			break;
			
		case R.id.play_totext: 
			pageIndex = 1;
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.push_left_in));  
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,R.anim.push_left_out)); 
			setupPage();
			pausePlayback();
			playCurrentTrack();
			break;
		
		case R.id.topbar_right_tv: 
			if (answersShown) {
				answersShown = false;
				answerToggle.setText(Html.fromHtml("<u>显示答案</u>"));
			} else {
				answersShown = true;
				answerToggle.setText(Html.fromHtml("<u>隐藏答案</u>"));
			}
			// Rows are redrawn so the adapter picks up the new answersShown value.
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * Sets the pause icon before seeking, so the next tap on the play button pauses.
	 */
	public final void seekTo(int time) {
		showPauseButton();
		audioPlayer.seekTo(time);
	}

	/**
	 * The flipper holds two list views chosen by pageIndex parity. Page 0 uses child 0, page 1
	 * uses child 1. The seek bar max is the last timestamp, so
	 * timeList must not be empty.
	 */
	public final void setupPage() {
		// progress is reset along with the seek bar so both start from zero on the new page.
		progress = 0;
		seekBar.setMax((Integer) timeList.get(timeList.size()-1));
		seekBar.setProgress(0);
		listView = (ListView) flipper.getChildAt(pageIndex % 2);
		listView.setDivider(divider);
		listView.setDividerHeight(1);
        // One adapter serves both pages. It is set on whichever list view is now shown.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListenItemClickListener(this));
		flipper.setDisplayedChild(pageIndex%2);
		adapter.notifyDataSetChanged();
	}

	public final void loadAnswers() {
		// Loads only once. For example, book 2, unit 4 reads the array at listen_answer02_00 + 4,
		// which assumes consecutive array IDs and bookIndex 0 to 4.
		if (answers == null || answers.length <= 0) {
			final int answerArrays[] = {R.array.listen_answer00_00, R.array.listen_answer01_00,
					R.array.listen_answer02_00, R.array.listen_answer03_00, R.array.listen_answer04_00};
			answers = getResources().getStringArray(answerArrays[bookIndex] + unitIndex);
		}
	}

	public final void loadTimeStamps() {
		// Runs only while timeList is empty. The leading 0 makes the list one longer than the
		// array, so the first segment starts at zero.
		if (timeList == null || timeList.size() <= 0) {
			final int timeArrays[] = {R.array.listen_time00_00, R.array.listen_time01_00,
					R.array.listen_time02_00, R.array.listen_time03_00, R.array.listen_time04_00};
			String[] times = getResources().getStringArray(timeArrays[bookIndex] + unitIndex);
			timeList.add(0);
			
	        for (int i = 0; i < times.length; i++) {
	            String line = times[i];
	            
		        // Any line containing "[" loses its first and last characters, so "[01:23.45]"
		        // becomes "01:23.45".
		        if(line.indexOf("[") != -1)
		            line = line.substring(1, line.length() - 1);
		        
		        int pcolon = line.indexOf(":");
		        
		        int ppoint = line.indexOf(".");

		        // Each line needs a ":" before a ".", otherwise substring or valueOf throws.
		        int minute = Integer.valueOf(line.substring(0, pcolon));
		      
		        int second = Integer.valueOf(line.substring(pcolon + 1, ppoint));
		        
		        int hundredths = Integer.valueOf(line.substring(ppoint + 1));
		        
		        // The last field counts hundredths, so "01:23.45" gives 60000 + 23000 + 450 =
		        // 83450 ms.
		        timeList.add(minute * 60 * 1000 + second * 1000 + hundredths * 10);
	        }
		}
	}

	/**
	 * Sets the play tag and icon first, then pauses the player.
	 */
	public final void pausePlayback() {
		showPlayButton();
		audioPlayer.pause();
	}

	public final void showPlayButton() {
		playButton.setTag(playTag);
		if(CommonUtils.isNightMode(this)) {
			playButton.setImageResource(R.drawable.ic_play_normal_dark);
		} else {
			playButton.setImageResource(R.drawable.ic_play_normal);
		}
	}
	
	/** 
	 * 从raw资源读取文本，按空行分段并还原字符
	 */
	public final void loadTextLines() {
		// Loads only once, from the raw resource at unit_le_qu + unitIndex for the book.
		if (textList.size() <= 0) {
			final int textRaws[] = {R.raw.unit_le_qu00_00, R.raw.unit_le_qu01_00,
					R.raw.unit_le_qu02_00, R.raw.unit_le_qu03_00, R.raw.unit_le_qu04_00};
			InputStream is = getResources().openRawResource(textRaws[bookIndex] + unitIndex);
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(is, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			StringBuffer sBuffer = new StringBuffer();
			BufferedReader br = new BufferedReader(isr);

			String line = null;
			try {
				int lineIndex = 0;
				while((line = br.readLine()) != null) {
					// A line shorter than 2 characters ends a paragraph and always adds the
					// buffer, so two such lines in a row add an empty paragraph.
					if (line.length() < 2) {// 分割段落
						textList.add(sBuffer.toString());
						sBuffer = new StringBuffer();
						lineIndex = 0;
						continue;
					} else {
						lineIndex++;
					} 
					
					// Characters are shifted before trim, so trimming acts on the restored text.
					line = unshiftChars(line).trim();
					// lineIndex counts lines in the current paragraph, so only the second and
					// later lines get a newline before them.
					if (lineIndex != 1) {
						sBuffer.append("\n");
					}
					sBuffer.append(line);
				} 
				
				// A final paragraph without a separator after it is kept only if it is longer than
				// 2 characters.
				if (sBuffer.toString().length() > 2) {
					textList.add(sBuffer.toString());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				br.close();
				isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * 加载听力原文
	 */
	public final void loadOriginalText() {
		// Same paragraph split as loadTextLines, but lines are neither shifted nor trimmed. For
		// example "Tom:", "Hi", "", "Ann: Yes" give "Tom:\nHi" and "Ann: Yes".
		if (originalTextList.size() <= 0) {
			final int originalRaws[] = {R.raw.unit_le_text00_00, R.raw.unit_le_text01_00,
					R.raw.unit_le_text02_00, R.raw.unit_le_text03_00, R.raw.unit_le_text04_00};
			InputStream is = getResources().openRawResource(originalRaws[bookIndex] + unitIndex);
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(is, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			StringBuffer sBuffer = new StringBuffer();
			BufferedReader br = new BufferedReader(isr);
			int lineIndex = 0;
			String line = null;
			try {
				while((line = br.readLine()) != null) {
					if (line.length() < 2) {
						originalTextList.add(sBuffer.toString());
						sBuffer = new StringBuffer();
						lineIndex = 0;
						continue;
					} else {
						lineIndex++;
					}
					
					if (lineIndex != 1) {
						sBuffer.append("\n");
					}
					
					sBuffer.append(line);
				} 
				if (sBuffer.toString().length() > 2) {
					originalTextList.add(sBuffer.toString());
				} 
				// The heading is added to the first paragraph only, so the resource must yield at
				// least one paragraph.
				String text = (String) originalTextList.get(0);
				originalTextList.set(0, "【听力原文】：\n" + text);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				br.close();
				isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_play_listen);

		//保持屏幕长亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		//监听通话状态
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
        // The listener is removed with LISTEN_NONE in onDestroy.
        phoneStateListener=new ListenPhoneStateListener(this);
        telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		darkTheme = CommonUtils.isNightMode(this);
		View playLayout = findViewById(R.id.play_layout);
		View bottomBar = findViewById(R.id.play_bottombar_layout);
		
		//更换主题
		if (darkTheme) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.line_dark);
			divider = new BitmapDrawable(b);
			normalTextColor = getResources().getColor(R.color.dark_normal_text_color);
			selectedTextColor = getResources().getColor(R.color.dark_select_text_color);
			playLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
			bottomBar.setBackgroundColor(getResources().getColor(R.color.dark_tab_normal_bg_color));
		} else {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.bg_line);
			divider = new BitmapDrawable(b);
			normalTextColor = getResources().getColor(R.color.common_txt_color);
			selectedTextColor = getResources().getColor(R.color.textgreen);
			playLayout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
			bottomBar.setBackgroundColor(getResources().getColor(R.color.bottom_play_color));
		}
		// The player is built with the handler before loadFile is called below.
		audioPlayer = new AudioPlayer(this, handler);
		
		// The lists are created before the loader thread starts, because the load methods call
		// size() on them.
		timeList = new ArrayList();
		textList = new ArrayList();
		originalTextList = new ArrayList();
		
		//绑定相关对象
		flipper = (ViewFlipper) findViewById(R.id.play_flipper); 
		pageIndex = 0;

		seekBar = (MyPlaySeekbar) findViewById(R.id.play_listen_seekbar);
		Bundle extras = getIntent().getExtras();
		bookIndex = extras.getInt(Constants.termIndexExtra);
		unitIndex = extras.getInt(Constants.unitIndexExtra);
		title = extras.getString(Constants.unitNameExtra); 

		
		// Prefers the emptyString file and falls back to mp3Extension when it is missing. For
		// example, book 1, unit 3 gives njbCacheDir + "1_3" + extension.
		audioPath = Constants.njbCacheDir + bookIndex + "_" + unitIndex + Constants.emptyString;
		File audioFile = new File(audioPath);
		if(!audioFile.exists()) {
			audioPath = Constants.njbCacheDir + bookIndex + "_" + unitIndex + Constants.mp3Extension;
		}
		audioPlayer.loadFile(audioPath);
		
		playButton = (ImageButton) this.findViewById(R.id.play_playorpause);
		answerToggle = (TextView) this.findViewById(R.id.topbar_right_tv);
		answerToggle.setVisibility(View.VISIBLE);
		answerToggle.setText(Html.fromHtml("<u>显示答案</u>"));
        answerToggle.setOnClickListener(this); 
        
        // The initial play tag makes the first tap on the button resume playback.
        showPlayButton();
        setupTopBar(title);
	
		playButton.setOnClickListener(this);
		answerToggle.setOnClickListener(this);
		
		// Font flag 0 selects segoeui, 1 selects genar, and any other value leaves typeface null.
		int fontFlag = prefs.getInt(Constants.textFontKey, 0);
		//选择字体
		if (fontFlag == 0) {
			typeface = Typeface.createFromAsset(getAssets(), "font/segoeui.ttf");
		} else if (fontFlag == 1) {
			typeface = Typeface.createFromAsset(getAssets(), "font/genar.TTF");
		} else {
			typeface = null;
		}
		// The text size preference defaults to 17.
		textSize = prefs.getInt(Constants.textSizeKey, 17);
		
		// The loading indicator is shown before the loader thread starts.
		showDataLoading();
		new Thread(new ListenLoader(this)).start();
	}
	
	
	/**
	 * The call-state listener is unregistered first, so ListenPhoneStateListener gets no more
	 * calls after this activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		// The player is released before teardown. This step is skipped if audioPlayer was never
		// created.
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
