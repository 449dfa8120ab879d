/*
 * Plays one unit of lesson audio with its time-stamped sentence list, spread over three tabs that
 * each show a ListView page in a ViewPager. onCreate reads term, unit and title from the intent,
 * sets up colours, the player and the pager, then calls startLoading, which picks the audio path
 * for the current tab and starts SanLoadListRunnable on a new thread. That runnable and the other
 * San* helpers call back into the public methods here, such as getLyrics, bindListView, playAt and
 * saveWord. tabIndex is the shared state that drives which raw lyric resource, audio file and tab
 * highlight are used. The word lists are refilled on each lyric read and stay aligned by index.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.MyPlaySeekbar;
import com.dormerel.pephelp.common.WordDatabase;
import com.dormerel.pephelp.model.BookInfo;
import com.dormerel.pephelp.second.AudioPlayer;
import com.dormerel.pephelp.second.NewWordsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HjbPlayerBooksActivity_san extends BaseActivity implements View.OnClickListener{
	
	private TextView tab1Text,tab2Text,tab3Text;
	private ImageView tab1Line,tab2Line,tab3Line;
	private ViewPager viewPager;
	private SanPagerAdapter pagerAdapter;
	
	/**
	 * The three inflated page views, in tab order; built in onCreate before the pager adapter is
	 * created.
	 */
	ArrayList pageViews;
	private SanPageChangeListener pageChangeHandler;
	
	
	private int unitIndex,termIndex;
	private String lessonTitle;
	
	
	/**
	 * Parallel to words and timesMs: entry i of each list comes from the same lyric line.
	 */
	private ArrayList phonetics,meanings;
	
	
	/**
	 * Background colour of the selected tab; set in onCreate from the night-mode choice.
	 */
	private int tabBgColor=0;
	
	/**
	 * Indexed by tabIndex to give the first letter of the audio file name built in startLoading.
	 */
	private String[] bookPrefixes = {"b","c","d"};
	
	

	
	/**
	 * playButton's tag holds one of these two: playTag while paused with the play icon shown,
	 * pauseTag while playing with the pause icon shown.
	 */
	public String playTag = "play";
	public String pauseTag = "pause";
	
	private ImageButton playButton,setButton;
	private TextView topRightText;
	   
	/**
	 * Set when the settings dialog opens, to whether audio was playing just before it was paused.
	 */
	boolean wasPlaying;

	private TextView[] tabTexts = new TextView[3];
	private ImageView[] tabLines = new ImageView[3];
	
	Drawable lineDrawable=null;

	long playedTime;
	boolean autoPlay;
	
	public static void noOp()
	{		
	}
	
	
	/**
	 * Undoes the per-character shift of the raw lyric files: each char code is lowered by one, so
	 * a stored 'B' becomes 'A'. Applied to every line before it is parsed.
	 */
	private static String decodeLine(String line) //line是你从文件读取到的数据
	{ 
			StringBuffer stringBuffer = new StringBuffer();
			char[] chars = line.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				stringBuffer.append((char) ((int)chars[i]-1)+"");
			}
			return stringBuffer.toString();
	}
	/**
	 * The hint shows only once: the preference defaults to true and is written false right after
	 * the first alert.
	 */
	private void showControlTip()
	{
		if (prefs.getBoolean(Constants.controlChangeClickKey, true)) {
			showAlert(getResources().getString(R.string.control_change_tip_click));
			prefs.edit().putBoolean(Constants.controlChangeClickKey, false).commit();
		}
	}
	
	/**
	 * Switches the button to its playing state; the tag is what onClick reads to decide between
	 * pause and resume.
	 */
	private void showPauseIcon()
	{
		playButton.setTag(pauseTag);
		if(CommonUtils.isNightMode(this))
		{
			playButton.setImageResource(R.drawable.ic_pause_normal_dark);
		}
		else
		{
			playButton.setImageResource(R.drawable.ic_pause_normal);
		}
	}
	
	
	/**
	 * Decides in startLoading whether the player must load a file fresh or switch from the current
	 * one.
	 */
	private boolean firstLoad = true;
	
	
	/**
	 * Reads the raw lyric resource for the current tab, term and unit, and returns the sentence
	 * text of every line. It also fills timesMs, words, phonetics and meanings with one entry per
	 * line.
	 */
	private ArrayList readLyrics(){
		int lrcId = 0;
		ArrayList lrcStyleList = new ArrayList();
		
		// timesMs, words, phonetics and meanings are shared fields, so they are cleared and
		// rebuilt on every call.
		if(timesMs!=null)
		{
			timesMs.clear();
			words.clear();
			phonetics.clear();
			meanings.clear();
		}

		Resources res = getResources();
		int[] bookBRawIds = {
				R.raw.hjb_unitbook_b00_00,
				R.raw.hjb_unitbook_b01_00,
				R.raw.hjb_unitbook_b02_00
		};
		
		int[] bookCRawIds = {
				R.raw.hjb_unitbook_c00_00,
				R.raw.hjb_unitbook_c01_00,
				R.raw.hjb_unitbook_c02_00
		};
		
		int[] bookDRawIds = {
				R.raw.hjb_unitbook_d00_00,
				R.raw.hjb_unitbook_d01_00,
				R.raw.hjb_unitbook_d02_00
		};
		
		switch(tabIndex)
		{
		case 0:
			// Relies on the lesson resources of a unit having consecutive ids after its "_00"
			// entry. termIndex must be 0 to 2 and unitIndex must not step past that term's last file.
			lrcId = bookBRawIds[termIndex]+unitIndex;	
			
			break;
		case 1:
			lrcId = bookCRawIds[termIndex]+unitIndex;	
			break;
		case 2:
			lrcId = bookDRawIds[termIndex]+unitIndex;
			break;
		default:
			lrcId = -1;
			break;
		}
		// Resource ids 0 to 2 of termIndex select the array entry; tabIndex outside 0 to 2 leaves
		// lrcId at -1.
		InputStream inputStream = res.openRawResource(lrcId);

		if (inputStream != null) {
			InputStreamReader inputReader = null;
			try {
				// If UTF-8 were refused, inputReader would stay null and the BufferedReader built
				// from it would fail.
				inputReader = new InputStreamReader(inputStream, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			BufferedReader bufferedReader = new BufferedReader(inputReader);
			StringBuffer stringBuffer = new StringBuffer();
			String line = null;
			
			try {
				while ((line = bufferedReader.readLine()) != null) {					
					line = decodeLine(line);
					// Lines with no "[...]" keep this default time, so they get 0 - 400 = -400 ms.
					String timeText = "00:00.00";					
					int leftBracket = line.indexOf("[");
					int rightBracket = line.indexOf("]");
					if (leftBracket!= -1 && rightBracket != -1) {
						timeText = line.substring(leftBracket + 1, rightBracket);
										
						line = line.substring(rightBracket+1);
					}
					// Time text is read as mm:ss.hh, so it needs both a ':' and a '.' after it.
					int colonIndex = timeText.indexOf(":");
					int dotIndex = timeText.indexOf(".");
					int minutes = Integer.valueOf(timeText.substring(0,colonIndex));
					int seconds = Integer.valueOf(timeText.substring(colonIndex+1,dotIndex));
					int hundredths = Integer.valueOf(timeText.substring(dotIndex+1));
					timesMs.add(minutes*60*1000+seconds*1000+hundredths*10-400);
					lrcStyleList.add(line);
					// A line with a "[...]" part after its time gives the bracketed part and what
					// follows it; any other line gives empty strings, keeping all lists aligned.
					int left = line.lastIndexOf("[");
					int right = line.lastIndexOf("]");
					words.add(line);
					phonetics.add(left != -1 && right > left ? line.substring(left, right + 1) : "");
					meanings.add(left != -1 && right > left ? line.substring(right + 1) : "");
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				// The buffered reader is closed before inputReader; inputReader is closed again
				// afterwards.
				bufferedReader.close();
				inputReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return lrcStyleList;
	}

	/**
	 * Does nothing when idx is already selected. The auto-play flag goes to the page listener
	 * before setCurrentItem, so it is already set when the pager reports the new page.
	 */
	public final void selectTab(int idx,boolean autoPlay)
	{
		if(tabIndex!=idx)
		{
			highlightTab(idx);
			tabIndex=idx;
			pageChangeHandler.setAutoPlay(autoPlay);
			viewPager.setCurrentItem(tabIndex);
		}
	}
	
	/**
	 * Only the first tab's list gets long-click handling. The other pages have theirs cleared, so
	 * a page reused for another tab does not keep a stale listener.
	 */
	public final void bindListView(ListView view)
	{
		view.setAdapter(sentenceAdapter);
		view.setOnItemClickListener(new SanItemClickListener(this));
		if(tabIndex==0)
		{
			view.setOnItemLongClickListener(new SanItemLongClickListener(this));
		}
		else
		{
			view.setOnItemLongClickListener(null);
		}
	}
	
	/**
	 * Each call rereads and reparses the resource and resets the shared lists.
	 */
	public final ArrayList getLyrics(){
		return readLyrics();
	}
	/**
	 * The audio path is imageDir + prefix + termIndex + "_" + unitIndex + Constants.emptyString.
	 * For tab 1, term 2, unit 3 the middle part is "c2_3". currentFile changes only when that file
	 * exists; otherwise the previous path is kept.
	 */
	public final void startLoading(boolean autoPlay)
	{
		String fileUrl=Constants.imageDir+bookPrefixes[tabIndex]+termIndex+"_"+unitIndex+Constants.emptyString;
		File file = new File(fileUrl);
		if(file.exists())
		{
			currentFile = fileUrl;
		}
		
		// Sentence highlighting starts again from the first line of the new file.
		sentenceIndex=0;
		
		// Looping is set from the play-style preference (1 means loop) only on the first load;
		// later calls switch the file and keep the player's current looping setting.
		if(firstLoad)
		{
			player.loadFile(currentFile);
			if(prefs.getInt(Constants.playStyleBookKey, 0)==1)
			{
				player.setLooping(true);
			}
			else
			{
				player.setLooping(false);
			}
		}
		else
		{
			player.switchFile(currentFile);
		}
		firstLoad=false;
		
		// The sentence list is built on a separate thread. autoPlay is passed along to decide
		// whether playback starts afterwards.
		new Thread(new SanLoadListRunnable(this,autoPlay)).start();
	}
	
	/**
	 * Moves right one tab and stops at the last one (index 2); play_to_pre in onClick mirrors this
	 * going left.
	 */
	public final void nextTab(boolean autoPlay)
	{
		if(tabIndex!=tabTexts.length-1)
		{
			tabIndex++;
			highlightTab(tabIndex);
			pageChangeHandler.setAutoPlay(autoPlay);
			viewPager.setCurrentItem(tabIndex);
		}
	}
	
	/**
	 * Saves the word at position of the last parsed lyric list, together with its phonetic and
	 * meaning. Returns the database result, or -1 if saving throws.
	 */
	public final long saveWord(int position)
	{
		BookInfo bookInfo = new BookInfo();
		// Stores termIndex offset by 10, the same offset the word page gets through termIndexExtra.
		bookInfo.setPageCount(termIndex+10);
		bookInfo.setType(unitIndex);
		// words, phonetics and meanings must hold an entry at position, at the same index.
		bookInfo.setName((String) words.get(position));
		bookInfo.setAuthor((String) phonetics.get(position));
		bookInfo.setCover((String) meanings.get(position));
		bookInfo.setPath("2014");
		
		long result=-1;
		
		try {
			result = wordDb.saveWord(bookInfo);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Clears all three tabs first, then marks idx; idx must be 0 to 2.
	 */
	public final void highlightTab(int idx)
	{
		for(int i=0;i<tabTexts.length;i++)
		{
			tabTexts[i].setBackgroundColor(getResources().getColor(R.color.transparent));
			tabTexts[i].setTextColor(tabNormalColor);
			tabLines[i].setVisibility(View.INVISIBLE);
		}
		tabTexts[idx].setBackgroundColor(tabBgColor);
		tabTexts[idx].setTextColor(tabSelectedTextColor);
		tabLines[idx].setVisibility(View.VISIBLE);
	}
	
	WordDatabase wordDb;
	private PhoneStateListener phoneStateListener;
	@Override
	public void onClick(View v) {
		switch( v.getId())
		{
		case R.id.play_books_topmenu_tv01:
			selectTab(0,false);
			showControlTip();
			break;
		case R.id.play_books_topmenu_tv02:
			selectTab(1,false);
			showControlTip();
			break;
		case R.id.play_books_topmenu_tv03:
			selectTab(2,false);
			showControlTip();
			break;
		case R.id.play_playorpause:
			// The tag, not the player, decides the action: playTag means paused, so it resumes.
			if(playButton.getTag().toString().equals(playTag))
			{
				resumePlayback();
			}
			else
			{
				pausePlayback();
			}
			break;
		case R.id.play_set:
		{
			// pauseTag on the button means audio is currently playing.
			if(playButton.getTag().toString().equals(pauseTag))
			{
				wasPlaying = true;
			}
			else
			{
				wasPlaying = false;
			}
			
			// Playback is paused before the dialog opens; wasPlaying keeps the earlier state for
			// the dialog's listeners.
			pausePlayback();
			
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(
					R.layout.dialog_playset_book, null);
			final Dialog dialog = new Dialog(context,
					R.style.commondialog);
			Button confirm = (Button) layout
					.findViewById(R.id.playdialog_ok);
			Button cancel = (Button) layout
					.findViewById(R.id.playdialog_cancel);
			
			View dialogContentLayout = layout.findViewById(R.id.dialog_content_layout);
			
			if(CommonUtils.isNightMode(this))
			{
				dialogContentLayout.setBackgroundResource(R.drawable.playsetdialog_shape_dark);
			}
			else
			{
				dialogContentLayout.setBackgroundResource(R.drawable.playsetdialog_shape);
			}
			
			RadioButton font01 = null;
			RadioButton font02 = null;
			RadioButton font03 = null;
			
			RadioButton size01,size02,size03,size04;
			RadioButton playStyle01,playStyle02,playStyle03;			
			RadioButton time01,time02,time03,time04;
			
			int savedFont;
			
			int savedTime;
			int savedStyle ;
			
			int savedSize;
			
			// Each group checks the radio button matching the saved preference. A value outside
			// the listed cases falls to the last button of its group.
			savedFont = prefs.getInt(Constants.textFontKey, 0);
			
			if(savedFont==0)
			{
				font01 = (RadioButton) layout
						.findViewById(R.id.playdialog_font01);
				font01.setChecked(true);
			}
			else if(savedFont==1)
			{
				font02 = (RadioButton) layout
						.findViewById(R.id.playdialog_font02);
				font02.setChecked(true);
			}
			else
			{
				font03 = (RadioButton) layout
						.findViewById(R.id.playdialog_font03);
				font03.setChecked(true);
			}
			
			
			// The 17 default matches the one in loadFontSettings, so an unset size shows as
			// size02.
			savedSize = prefs.getInt(Constants.textSizeKey, 17);
			
			if(savedSize==15)
			{
				size01 = (RadioButton) layout
						.findViewById(R.id.playdialog_size01);
				size01.setChecked(true);
			}
			else if(savedSize==17)
			{
				size02 = (RadioButton) layout
						.findViewById(R.id.playdialog_size02);
				size02.setChecked(true);
			}
			else if(savedSize==19)
			{
				size03 = (RadioButton) layout
						.findViewById(R.id.playdialog_size03);
				size03.setChecked(true);
			}
			else
			{
				size04 = (RadioButton) layout
						.findViewById(R.id.playdialog_size04);
				size04.setChecked(true);
			}
			
			
			savedStyle = prefs.getInt(Constants.playStyleBookKey, 0);
			if(savedStyle==0)
			{
				playStyle01 = (RadioButton) layout
						.findViewById(R.id.playdialog_playstyle01);
				
				playStyle01.setChecked(true);
			}
			else if(savedStyle==1)
			{
				playStyle02 = (RadioButton) layout
						.findViewById(R.id.playdialog_playstyle02);
				
				playStyle02.setChecked(true);
			}
			else
			{
				playStyle03 = (RadioButton) layout
						.findViewById(R.id.playdialog_playstyle03);
				
				playStyle03.setChecked(true);
			}		
			
			// -1 (the default) checks the first time option, 20 and 40 check the next two, and any
			// other value checks the fourth.
			savedTime = prefs.getInt("play_time", -1);
			if(savedTime==-1)
			{
				time01=(RadioButton) layout.findViewById(R.id.playdialog_time01);
				time01.setChecked(true);
			}
			else if(savedTime==20)
			{
				time02=(RadioButton) layout.findViewById(R.id.playdialog_time02);
				time02.setChecked(true);
			}
			else if(savedTime==40)
			{
				time03=(RadioButton) layout.findViewById(R.id.playdialog_time03);
				time03.setChecked(true);
			}
			else
			{
				time04=(RadioButton) layout.findViewById(R.id.playdialog_time04);
				time04.setChecked(true);
			}
			
			// The confirm listener gets the inflated layout so it can read the checked radio
			// buttons, and the dialog so it can close it.
			confirm.setOnClickListener(new SanSettingsConfirmListener(this,layout,dialog));			
			cancel.setOnClickListener(new SanDialogCancelListener(this, dialog));
			

			dialog.setContentView(layout);
			dialog.show();
		}
			break;
		case R.id.play_to_next:
			nextTab(false);
			break;
		case R.id.play_to_pre:
			if(tabIndex!=0)
			{
				tabIndex--;
				highlightTab(tabIndex);
				pageChangeHandler.setAutoPlay(false);
				viewPager.setCurrentItem(tabIndex);
			}
			break;
		case R.id.topbar_right_tv:
		{
			pausePlayback();
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, termIndex+10);
			bundle.putInt(Constants.unitIndexExtra, unitIndex);
			bundle.putString(Constants.unitNameExtra, lessonTitle);
			startPage(bundle,NewWordsActivity.class);
		}
			break;
		default:break;	
		}
	}
	
	ListView sentenceListView;
	
	SanListAdapter sentenceAdapter;
	
	private boolean nightMode;
	
	int normalTextColor,selectTextColor;
	
	private int tabNormalColor,tabSelectedTextColor;
	
	/**
	 * Set-up order matters. The lists must exist before any lyric read. The tab arrays and colours
	 * must be set before highlightTab(0). pageViews must be filled before SanPagerAdapter is
	 * built. The player must exist before startLoading runs last.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_play_books_three);
		
		Log.v("info", "play activity create");
		
		// Keeps the screen on while this activity is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new SanPhoneStateListener(this);
		// Call-state changes go to SanPhoneStateListener; onDestroy stops this with LISTEN_NONE.
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				
		wordDb = new WordDatabase();
		
		wordDb.openDatabase(this);
		
		// Expects extras carrying the term index, unit index and unit name.
		Bundle bundle =  this.getIntent().getExtras();
		
		termIndex = bundle.getInt(Constants.termIndexExtra);
		unitIndex = bundle.getInt(Constants.unitIndexExtra);
		lessonTitle = bundle.getString(Constants.unitNameExtra);
		
		timesMs = new ArrayList();
		words = new ArrayList();
		meanings = new ArrayList();
		phonetics = new ArrayList();
		
		tab1Text = (TextView)findViewById(R.id.play_books_topmenu_tv01);
		tab2Text = (TextView)findViewById(R.id.play_books_topmenu_tv02);
		tab3Text = (TextView)findViewById(R.id.play_books_topmenu_tv03);
		
		tab1Line = (ImageView)findViewById(R.id.play_books_topmenu_line01);
		tab2Line = (ImageView)findViewById(R.id.play_books_topmenu_line02);
		tab3Line = (ImageView)findViewById(R.id.play_books_topmenu_line03);
		
		tabLines[0] = tab1Line; tabLines[1] = tab2Line; tabLines[2] = tab3Line;
		
		tabTexts[0] = tab1Text;
		tabTexts[1] = tab2Text;
		tabTexts[2] = tab3Text;
		
		String[] tabNames = {"课文1","课文2","课文3"};	
		int i;
		for(i=0;i<tabNames.length;i++)
		{
			tabTexts[i].setText(tabNames[i]);
			tabTexts[i].setOnClickListener(this);
		}		
		// Set directly, without selectTab, because selectTab would do nothing when the index
		// already matches.
		tabIndex = 0;
		
		seekBar = (MyPlaySeekbar) findViewById(R.id.play_books_seekbar);
		
		sentenceAdapter = new SanListAdapter(this);
		
		
		playButton = (ImageButton)findViewById(R.id.play_playorpause);
		setButton = (ImageButton) findViewById(R.id.play_set);
		
		topRightText = (TextView)findViewById(R.id.topbar_right_tv);
		topRightText.setVisibility(View.GONE);
		
		nightMode = CommonUtils.isNightMode(this);
		
		View rootLayout = findViewById(R.id.play_layout);
		View tabMenuLayout = findViewById(R.id.play_books_topmenu_layout);
		View bottomLayout = findViewById(R.id.play_bottombar_layout);
		
		Bitmap lineBmp;
		
		// Chooses every colour and the divider bitmap once; later icon changes check
		// CommonUtils.isNightMode again instead of this field.
		if(nightMode)
		{
			lineBmp = BitmapFactory.decodeResource(getResources(), R.drawable.line_dark);
			lineDrawable = new BitmapDrawable(lineBmp);
			
			normalTextColor = getResources().getColor(R.color.dark_normal_text_color);
			selectTextColor = getResources().getColor(R.color.dark_select_text_color);
			
			rootLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
			tabMenuLayout.setBackgroundColor(getResources().getColor(R.color.dark_tab_normal_bg_color));
			bottomLayout.setBackgroundColor(getResources().getColor(R.color.dark_tab_normal_bg_color));
			
			tabNormalColor = getResources().getColor(R.color.dark_normal_text_color);
			tabSelectedTextColor = getResources().getColor(R.color.dark_select_text_color);
			tabBgColor = getResources().getColor(R.color.dark_bg_color);
			
			setButton.setImageResource(R.drawable.ic_set_normal_dark);
		}
		else
		{
			lineBmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_line);
			lineDrawable = new BitmapDrawable(lineBmp);
			
			normalTextColor = getResources().getColor(R.color.common_txt_color);
			selectTextColor = getResources().getColor(R.color.textgreen);
			
			rootLayout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
			tabMenuLayout.setBackgroundColor(getResources().getColor(R.color.white));
			bottomLayout.setBackgroundColor(getResources().getColor(R.color.bottom_play_color));
			
			tabNormalColor = getResources().getColor(R.color.common_txt_color);
			tabSelectedTextColor = getResources().getColor(R.color.black);
			tabBgColor = getResources().getColor(R.color.commonbg_color);
			
			setButton.setImageResource(R.drawable.ic_set_normal);
		}
		

		// handler is created with the field initialisers, before onCreate, so the player can post
		// to it from the start.
		player = new AudioPlayer(this,handler);
		
		firstLoad = true;
		
		highlightTab(0);	
		
		LayoutInflater inflater = getLayoutInflater();
		// The same layout is inflated three times, giving each tab its own ListView.
		View textPage1 = inflater.inflate(R.layout.viewpager_lv, null);
		View textPage2 = inflater.inflate(R.layout.viewpager_lv, null);
		View textPage3 = inflater.inflate(R.layout.viewpager_lv, null);
		
		pageViews = new ArrayList();
		pageViews.add(textPage1);
		pageViews.add(textPage2);
		pageViews.add(textPage3);
		
		pagerAdapter = new SanPagerAdapter(this);
		pageChangeHandler = new SanPageChangeListener(this);
		
		pageChangeHandler.setAutoPlay(false);		
		
		viewPager = (ViewPager)findViewById(R.id.play_viewpager);
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeHandler);
		
		showPlayIcon();		
		setupTopBar(lessonTitle);	
		
		
		playButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
		topRightText.setOnClickListener(this);
		
		loadFontSettings();

		// Holds the first page's list; the lyric load triggered just below fills this view.
		sentenceListView = (ListView)((View) pageViews.get(0)).findViewById(R.id.play_listview_item);

		startLoading(false);
	}
	
	
	/**
	 * Shows the pause icon before seeking, so the button matches the playback that the seek
	 * starts.
	 */
	public final void playAt(int position)
	{
		showPauseIcon();
		player.seekTo(position);
	}

	Typeface typeface;
	
	/**
	 * Font 0 and 1 load typefaces from assets; any other value leaves typeface null for the
	 * default font. Both values are read from preferences, so calling again applies new settings.
	 */
	public final void loadFontSettings()
	{
		int font = prefs.getInt(Constants.textFontKey, 0);
		
		if(font==0)
		{
			typeface = Typeface.createFromAsset(getAssets(),"font/segoeui.ttf");    		
		}
		else if(font==1)
		{
			typeface = Typeface.createFromAsset(getAssets(),"font/genar.TTF"); 
		}
		else
		{
			typeface=null;
		}
		
		
		fontSize = prefs.getInt(Constants.textSizeKey, 17);
	}

	int fontSize;
	
	MyPlaySeekbar seekBar;
	
	/**
	 * Receives messages from AudioPlayer; SanPlayerHandler gets this activity to update it.
	 */
	Handler handler = new SanPlayerHandler(this);
	
	int tabIndex;
	
	AudioPlayer player;
	ArrayList words;
	/**
	 * Cue start times in milliseconds, one per lyric line, in file order.
	 */
	ArrayList timesMs;
	
	
	private String currentFile;
	
	/**
	 * Index of the current sentence in the lists; startLoading resets it to 0.
	 */
	int sentenceIndex;
	
	
	/**
	 * The icon changes before the player is paused, so the tag read by onClick already shows the
	 * paused state.
	 */
	public final void pausePlayback()
	{
		showPlayIcon();
		player.pause();
	}
	
	public final void resumePlayback()
	{
		showPauseIcon();
		player.play();
	}
	
	public final void showPlayIcon()
	{
		playButton.setTag(playTag);
		if(CommonUtils.isNightMode(this))
		{
			playButton.setImageResource(R.drawable.ic_play_normal_dark);
		}
		else
		{
			playButton.setImageResource(R.drawable.ic_play_normal);
		}
	}



	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	/**
	 * Stops call-state updates before releasing the player; player is null-checked in case
	 * onCreate did not get as far as creating it.
	 */
	protected void onDestroy() 
	{		
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		if (player != null)
		{                        	
        	player.release();
        }
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}	
}
