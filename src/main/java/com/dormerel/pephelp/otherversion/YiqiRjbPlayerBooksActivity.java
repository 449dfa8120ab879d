/*
 * Plays the audio for one unit's five sections and shows each section's text on its own page of a
 * ViewPager, with a tab header above each page. onCreate reads the term and unit from the intent,
 * builds the tabs, pages and theme colors, loads the text settings and calls loadAudio for tab 0.
 * loadAudio picks an audio path from currentTab, hands it to the AudioPlayer and starts a
 * background load task, which can call loadLyrics to parse the raw text resource into times, text,
 * tags and translations. Tab clicks, next and previous all go through highlightTab, a keep-playing
 * flag on the page change listener and pager.setCurrentItem. currentTab is the shared state that
 * selects the audio file, the raw resource, the parser and the list's long-click behavior.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.app.Service;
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
import android.text.Html;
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

public class YiqiRjbPlayerBooksActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rebuilt by loadAudio on every call from currentTab, termIndex and unitIndex, then handed to
     * the player.
     */
    private String audioPath;
    /**
     * playTag and pauseTag are stored as the play/pause button's tag, and onClick compares against
     * them. A tag of playTag means a tap starts playback, and pauseTag means a tap pauses it.
     */
    public String playTag = "play";
    public String pauseTag = "pause";
    
    private int termIndex;
    private int unitIndex; 
    private String unitName;
    
    private ImageButton playPauseButton;
    
    private ImageButton settingsButton;
    private TextView newWordsButton;
    
    /**
     * One letter per tab, indexed by currentTab. loadAudio puts it at the front of the audio file
     * name, and it follows the same order as the a to e rows in getRawResId.
     */
    private String[] tabPrefixes = new String[]{"a", "b", "c", "d", "e"};
    
    private TextView tabTextView1;
    private TextView tabTextView2;
    private TextView tabTextView3;
    private TextView tabTextView4;
    private TextView tabTextView5;
    
    private ImageView tabLineView1;
    private ImageView tabLineView2;
    private ImageView tabLineView3;
    private ImageView tabLineView4;
    private ImageView tabLineView5;
    
    TextView[] tabViews = new TextView[5];
    private ImageView[] tabLineViews = new ImageView[5];
    
    Drawable lineDrawable = null;

    private ViewPager pager;
    private YiqiRjbPlayerPagerAdapter pagerAdapter;
    YiqiRjbPlayerPageChangeListener pageChangeListener;
    
    private boolean isDarkMode;
    
    private int tabNormalTextColor;
    private int tabSelectTextColor;
    private int tabSelectBgColor;
    
    /**
     * Index 0..4 of the shown tab. It selects the audio path, the raw text resource, the parser in
     * loadLyrics and whether list rows take long clicks, so it must be set before those run.
     */
    int currentTab;
    
    ListView listView;
    YiqiRjbPlayerBooksAdapter listAdapter;
    
    ArrayList<View> pageViews;
    
    /**
     * Records whether audio was playing when the settings dialog opened. It is captured before the
     * dialog code pauses playback.
     */
    boolean wasPlaying;
    long lastTime;
    boolean playOnLoad;
    int normalTextColor;
    int selectTextColor;
    
    /**
     * timeList holds start times in milliseconds from parseTime. insertWord reads wordList,
     * tagList and translationList at one shared position, so their entries must stay in step.
     */
    ArrayList<Integer> timeList;
    ArrayList<String> wordList;
    ArrayList<String> tagList;
    ArrayList<String> translationList;
    
    AudioPlayer audioPlayer;
    /**
     * Stays true until the first loadAudio call, which loads the file and sets looping. Later
     * calls only switch files.
     */
    private boolean firstLoad = true;
    
    MyPlaySeekbar seekBar;
    
    /**
     * Created at field initialization, so it already exists when onCreate passes it to the
     * AudioPlayer.
     */
    Handler handler = new YiqiRjbPlayerBooksHandler(this);
    
	Typeface typeface;
    int textSize;
    
    WordDatabase recordStore;
    private PhoneStateListener phoneStateListener;
    
    /**
     * Reset to 0 by loadAudio each time a new file is set.
     */
    int progress;
    
    public static void doNothing() {
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_books_five);
        
        Log.v("info", "play activity create");
        
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        TelephonyManager telManager=(TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // Watches call state until onDestroy unregisters the listener.
        phoneStateListener = new YiqiRjbPlayerPhoneStateListener(this);
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        // Opened once here. insertWord uses it to save words.
        recordStore = new WordDatabase();
        recordStore.openDatabase(this);
        
        // The intent must carry extras, or this line fails on a null bundle. A missing int key
        // reads as 0.
        Bundle bundle = getIntent().getExtras();
        termIndex = bundle.getInt(Constants.termIndexExtra);
        unitIndex = bundle.getInt(Constants.unitIndexExtra);
        unitName = bundle.getString(Constants.unitNameExtra);
        
        timeList = new ArrayList();
        wordList = new ArrayList();
        translationList = new ArrayList();
        tagList = new ArrayList();
        
        tabTextView1 = (TextView) findViewById(R.id.play_books_topmenu_tv01);
        tabTextView2 = (TextView) findViewById(R.id.play_books_topmenu_tv02);
        tabTextView3 = (TextView) findViewById(R.id.play_books_topmenu_tv03);
        tabTextView4 = (TextView) findViewById(R.id.play_books_topmenu_tv04);
        tabTextView5 = (TextView) findViewById(R.id.play_books_topmenu_tv05);
        
        tabLineView1 = (ImageView) findViewById(R.id.play_books_topmenu_line01);
        tabLineView2 = (ImageView) findViewById(R.id.play_books_topmenu_line02);
        tabLineView3 = (ImageView) findViewById(R.id.play_books_topmenu_line03);
        tabLineView4 = (ImageView) findViewById(R.id.play_books_topmenu_line04);
        tabLineView5 = (ImageView) findViewById(R.id.play_books_topmenu_line05);
        
        tabLineViews[0] = tabLineView1;
        tabLineViews[1] = tabLineView2;
        tabLineViews[2] = tabLineView3;
        tabLineViews[3] = tabLineView4;
        tabLineViews[4] = tabLineView5;
        
        tabViews[0] = tabTextView1;
        tabViews[1] = tabTextView2;
        tabViews[2] = tabTextView3;
        tabViews[3] = tabTextView4;
        tabViews[4] = tabTextView5;
        
        // Five labels, one each for the five tab views, tabPrefixes entries, raw-id rows and
        // pages. All must stay the same length.
        String[] tabLabels = new String[]{"Word", "Lesson1", "Lesson2", "Lesson3", "Story"};
        
        for (int i=0; i<tabLabels.length; i++) {
        	tabViews[i].setText(tabLabels[i]);
        	tabViews[i].setOnClickListener(this);
        }
        
        // Tab 0 is the start state for the audio, the text and the highlight, and
        // pager.setCurrentItem(0) below must agree with it.
        currentTab = 0;
        
        seekBar = (MyPlaySeekbar) findViewById(R.id.play_books_seekbar);
        
        listAdapter = new YiqiRjbPlayerBooksAdapter(this);
        
        playPauseButton = (ImageButton) findViewById(R.id.play_playorpause);
        settingsButton = (ImageButton) findViewById(R.id.play_set);
        
        newWordsButton = (TextView) findViewById(R.id.topbar_right_tv);
        newWordsButton.setVisibility(View.VISIBLE);
        newWordsButton.setText(Html.fromHtml("<u>生 词</u>"));
        
        // Read once here to pick colors and backgrounds. The play and pause icon helpers read the
        // mode again on every call.
        isDarkMode = CommonUtils.isNightMode(this);
        	
        View playLayout = findViewById(R.id.play_layout);
        View topMenuLayout = findViewById(R.id.play_books_topmenu_layout);
        View bottomLayoutView = findViewById(R.id.play_bottombar_layout);
        
        Bitmap lineBitmap = null;
        
        // Both branches set the same fields (line drawable, text colors, backgrounds, tab colors,
        // settings icon), so later code can use them without checking the mode.
        if (isDarkMode) {
        	lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_dark);
        	lineDrawable = new BitmapDrawable(lineBitmap);
        	
        	normalTextColor = getResources().getColor(R.color.dark_normal_text_color);
        	selectTextColor = getResources().getColor(R.color.dark_select_text_color);
        	
        	playLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
        	topMenuLayout.setBackgroundColor(getResources().getColor(R.color.dark_tab_normal_bg_color));
        	bottomLayoutView.setBackgroundColor(getResources().getColor(R.color.dark_tab_normal_bg_color));
        	
        	tabNormalTextColor = getResources().getColor(R.color.dark_normal_text_color); // 正常文字颜色
        	tabSelectTextColor = getResources().getColor(R.color.dark_select_text_color);
        	tabSelectBgColor = getResources().getColor(R.color.dark_bg_color); // 选中后背景颜色
        	
        	settingsButton.setImageResource(R.drawable.ic_set_normal_dark);
        	
        } else {
        	lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_line);
        	lineDrawable = new BitmapDrawable(lineBitmap);
        	
        	normalTextColor = getResources().getColor(R.color.common_txt_color);
        	selectTextColor = getResources().getColor(R.color.textgreen);
        	
        	playLayout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
        	topMenuLayout.setBackgroundColor(getResources().getColor(R.color.white));
        	bottomLayoutView.setBackgroundColor(getResources().getColor(R.color.bottom_play_color));
        	
        	tabNormalTextColor = getResources().getColor(R.color.common_txt_color); // 正常文字颜色
        	tabSelectTextColor = getResources().getColor(R.color.black);
        	tabSelectBgColor = getResources().getColor(R.color.commonbg_color); // 选中后背景颜色
        	
        	settingsButton.setImageResource(R.drawable.ic_set_normal);
        	
        }
       
        // 初始化播放器
        audioPlayer = new AudioPlayer(this, handler);
        // Must be true so that the loadAudio call at the end of onCreate uses loadFile and sets
        // looping, rather than switchFile.
        firstLoad = true;
        
        // 更新tab;
        highlightTab(currentTab);
        
        LayoutInflater inflater = getLayoutInflater();
        View page01 = inflater.inflate(R.layout.viewpager_lv, null);
        View page02 = inflater.inflate(R.layout.viewpager_lv, null);
        View page03 = inflater.inflate(R.layout.viewpager_lv, null);
        View page04 = inflater.inflate(R.layout.viewpager_lv, null);
        View page05 = inflater.inflate(R.layout.viewpager_lv, null);
        
        // 页面列表
        pageViews = new ArrayList();
        pageViews.add(page01);
        pageViews.add(page02);
        pageViews.add(page03);
        pageViews.add(page04);
        pageViews.add(page05);
        
        pagerAdapter = new YiqiRjbPlayerPagerAdapter(this);
        
        pageChangeListener = new YiqiRjbPlayerPageChangeListener(this);
        // Keep-playing starts off. switchTab, nextTab and the previous button set it again before
        // every page change.
        pageChangeListener.setKeepPlaying(false);
        
        pager = (ViewPager) findViewById(R.id.play_viewpager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(pageChangeListener);
        
        // The button starts in the play state, so the first tap calls startPlayback.
        showPlayIcon();
        
        setupTopBar(unitName);
        
        playPauseButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        newWordsButton.setOnClickListener(this);
        
        // Sets typeface and textSize before loadAudio starts the first text load.
        loadTextPrefs();
        
        // Holds the list on the first page, which matches currentTab 0.
        listView = (ListView) pageViews.get(0).findViewById(R.id.play_listview_item);
        
        // Passes autoPlay false, so the load task is told not to start playing.
        loadAudio(false);
        
        
    }
    
    /**
     * Gives a page's list the shared adapter and the item-click handler. Only tab 0 gets a
     * long-click handler, and other tabs clear it, so the result depends on currentTab at the time
     * of the call.
     */
    public final void bindListView(ListView listView) {
    	listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new YiqiRjbPlayerBooksItemClickListener(this));
        if (currentTab == 0) {
        	listView.setOnItemLongClickListener(new YiqiRjbPlayerBooksItemLongClickListener(this));
        } else {
        	listView.setOnItemLongClickListener(null);
        }
    }
    
    /**
     * Maps the stored font index to a typeface. 0 and 1 load font files from assets, and any other
     * value leaves typeface null. textSize falls back to 17 when nothing is stored.
     */
    public final void loadTextPrefs() {
    	int fontIndex = prefs.getInt(Constants.textFontKey, 0);
    	if (fontIndex == 0) {
    		typeface = Typeface.createFromAsset(getAssets(), "font/segoeui.ttf");
    	} else if (fontIndex == 1) {
    		typeface = Typeface.createFromAsset(getAssets(), "font/genar.TTF");
    	} else {
    		typeface = null;
    	}
        
        textSize = prefs.getInt(Constants.textSizeKey, 17);
    }
    
    public final void loadAudio(boolean autoPlay) {
		// The path ending in Constants.emptyString is used if that file exists. Otherwise the path
		// ending in Constants.mp3Extension is taken without an existence check. Both share a stem:
		// tab 2, termIndex 1 and unitIndex 3 give c1_3 after the cache directory.
		String cachePath = Constants.jjbCacheDir + tabPrefixes[currentTab] + termIndex + "_" + unitIndex + Constants.emptyString;
		File file = new File(cachePath);
		if (file.exists()) {
			audioPath = cachePath;
		} else {
			cachePath = Constants.jjbCacheDir + tabPrefixes[currentTab] + termIndex + "_" + unitIndex + Constants.mp3Extension;
			audioPath = cachePath;
		}
		
		// Reset on every load so a new file does not inherit the old position count.
		progress = 0;
		// Looping is set only on the first load, on when play style is 1. Later loads do not set
		// it here.
		if (firstLoad) {
			audioPlayer.loadFile(audioPath);
			if (prefs.getInt(Constants.playStyleBookKey, 0) == 1) {
				audioPlayer.setLooping(true);
			} else {
				audioPlayer.setLooping(false);
			}
		} else {
			audioPlayer.switchFile(audioPath);
		}
		firstLoad = false;
		
		// Text is read on a background thread. YiqiRjbPlayerBooksLoadTask receives autoPlay so it
		// can decide whether to start playing.
		new Thread(new YiqiRjbPlayerBooksLoadTask(this, autoPlay)).start();
    }
    
    /**
     * Tab 0 is read as timed lines with optional id tags. The other tabs are read as blocks, each
     * joining a line's text with its translation.
     */
    public final ArrayList loadLyrics() {
    	if (currentTab == 0) {
    		return loadTimedLyrics();
    	} else {
    		return loadLyricBlocks();
    	}
    }
    
    /**
     * Builds five tables of twelve base ids each, one entry per term index 0..11, on every call.
     */
    private int getRawResId() {
		int id = -1;
		int[] a00Ids = new int[]{
				R.raw.yiqi_rjb_unitbook_a00_00,
				R.raw.yiqi_rjb_unitbook_a01_00, 
				R.raw.yiqi_rjb_unitbook_a02_00, 
				R.raw.yiqi_rjb_unitbook_a03_00,
				R.raw.yiqi_rjb_unitbook_a04_00,
				R.raw.yiqi_rjb_unitbook_a05_00,
				R.raw.yiqi_rjb_unitbook_a06_00,
				R.raw.yiqi_rjb_unitbook_a07_00,
				R.raw.yiqi_rjb_unitbook_a08_00,
				R.raw.yiqi_rjb_unitbook_a09_00,
				R.raw.yiqi_rjb_unitbook_a10_00,
				R.raw.yiqi_rjb_unitbook_a11_00
		};
		int[] b00Ids = new int[]{
				R.raw.yiqi_rjb_unitbook_b00_00,
				R.raw.yiqi_rjb_unitbook_b01_00, 
				R.raw.yiqi_rjb_unitbook_b02_00,
				R.raw.yiqi_rjb_unitbook_b03_00,
				R.raw.yiqi_rjb_unitbook_b04_00,
				R.raw.yiqi_rjb_unitbook_b05_00,
				R.raw.yiqi_rjb_unitbook_b06_00,
				R.raw.yiqi_rjb_unitbook_b07_00,
				R.raw.yiqi_rjb_unitbook_b08_00,
				R.raw.yiqi_rjb_unitbook_b09_00,
				R.raw.yiqi_rjb_unitbook_b10_00,
				R.raw.yiqi_rjb_unitbook_b11_00
		};
		int[] c00Ids = new int[]{
				R.raw.yiqi_rjb_unitbook_c00_00,
				R.raw.yiqi_rjb_unitbook_c01_00,
				R.raw.yiqi_rjb_unitbook_c02_00,
				R.raw.yiqi_rjb_unitbook_c03_00,
				R.raw.yiqi_rjb_unitbook_c04_00,
				R.raw.yiqi_rjb_unitbook_c05_00,
				R.raw.yiqi_rjb_unitbook_c06_00,
				R.raw.yiqi_rjb_unitbook_c07_00,
				R.raw.yiqi_rjb_unitbook_c08_00,
				R.raw.yiqi_rjb_unitbook_c09_00,
				R.raw.yiqi_rjb_unitbook_c10_00,
				R.raw.yiqi_rjb_unitbook_c11_00
		};
		int[] d00Ids = new int[]{
				R.raw.yiqi_rjb_unitbook_d00_00,
				R.raw.yiqi_rjb_unitbook_d01_00,
				R.raw.yiqi_rjb_unitbook_d02_00,
				R.raw.yiqi_rjb_unitbook_d03_00,
				R.raw.yiqi_rjb_unitbook_d04_00,
				R.raw.yiqi_rjb_unitbook_d05_00,
				R.raw.yiqi_rjb_unitbook_d06_00,
				R.raw.yiqi_rjb_unitbook_d07_00,
				R.raw.yiqi_rjb_unitbook_d08_00,
				R.raw.yiqi_rjb_unitbook_d09_00,
				R.raw.yiqi_rjb_unitbook_d10_00,
				R.raw.yiqi_rjb_unitbook_d11_00
		};
		int[] e00Ids = new int[]{
				R.raw.yiqi_rjb_unitbook_e00_00,
				R.raw.yiqi_rjb_unitbook_e01_00,
				R.raw.yiqi_rjb_unitbook_e02_00,
				R.raw.yiqi_rjb_unitbook_e03_00,
				R.raw.yiqi_rjb_unitbook_e04_00,
				R.raw.yiqi_rjb_unitbook_e05_00,
				R.raw.yiqi_rjb_unitbook_e06_00,
				R.raw.yiqi_rjb_unitbook_e07_00,
				R.raw.yiqi_rjb_unitbook_e08_00,
				R.raw.yiqi_rjb_unitbook_e09_00,
				R.raw.yiqi_rjb_unitbook_e10_00,
				R.raw.yiqi_rjb_unitbook_e11_00
		};
		
		// The letter row follows currentTab in the same order as tabPrefixes and the five tabs.
		// Any other tab value returns -1, which openRawResource rejects.
		switch (currentTab) {
		case 0:
			// Assumes a unit's lesson resources get consecutive ids right after its _00 entry, so
			// the id is that base plus unitIndex. For example, tab 1, termIndex 3, unitIndex 2 resolves
			// to the id of b03_00 plus 2. termIndex must be 0..11 or the array index throws.
			id = a00Ids[termIndex] + unitIndex;
			break;
		case 1:
			id = b00Ids[termIndex] + unitIndex;
			break;
		case 2:
			id = c00Ids[termIndex] + unitIndex;
			break;
		case 3:
			id = d00Ids[termIndex] + unitIndex;
			break;
		case 4:
			id = e00Ids[termIndex] + unitIndex;
			break;
		default:
			break;
		}
		return id;
    }
    
    /**
     * Parses minutes:seconds.hundredths into milliseconds, minus 400. For example, 01:02.50 gives
     * 60000 + 2000 + 500 - 400 = 62100, and 00:00.00 gives -400. A string missing ':' or '.' makes
     * substring throw, and non-digit parts make valueOf throw.
     */
    private static int parseTime(String time) {
        int firstIndex = time.indexOf(":");
        int endIndex = time.indexOf(".");
        int minute = Integer.valueOf(time.substring(0, firstIndex));
        int second = Integer.valueOf(time.substring(firstIndex + 1, endIndex));
        int mill = Integer.valueOf(time.substring(endIndex + 1));

        return minute * 60 * 1000 + second * 1000 + mill * 10 - 400;
    }

    // Each character of the stored text is shifted up by one; undo the shift.
    private static String unshiftText(String line) {
        StringBuffer sb = new StringBuffer();
        char[] array = line.toCharArray();
        for (int i = 0; i < array.length; i++) {
            char c = (char) (array[i] - 1);
            sb.append(c + "");
        }
        return sb.toString();
    }
    
    /**
     * Reads the tab 0 resource in line pairs, counting lines from 0. Even lines are timed entries
     * and odd lines are their translations. timeList is cleared first. Tags are added only when
     * tagList was empty on entry, so a repeat load does not add them twice.
     */
    private ArrayList loadTimedLyrics() {
        ArrayList textList = new ArrayList();
        
        if (timeList != null) {
        	timeList.clear();
        }
        
		InputStream rawInput = getResources().openRawResource(getRawResId());
		if (rawInput != null) {
			BufferedReader bufReader = null;
			InputStreamReader streamReader = null;
			
			try {
				streamReader = new InputStreamReader(rawInput, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			bufReader = new BufferedReader(streamReader);
        	
			String lineString;
	        int lineNum=0;
	        
	        // Decided once before the loop, so tags added during this read do not switch it off
	        // partway.
	        boolean hasTag = false;
	        int size = tagList.size();
	        if (size > 0) {
	        	hasTag = true;
	        }
	        
	        try {
				while ((lineString = bufReader.readLine()) != null) {
					lineString = unshiftText(lineString);
					
					// Even lines look like [time]text or [time]text[tag]. A line missing '[' or
					// ']' makes substring throw.
					if ((lineNum % 2) == 0) {
						
						int firstTimeBegin = lineString.indexOf("[");
						int firstTimeEnd = lineString.indexOf("]");
						int lastTimeBegin = lineString.lastIndexOf("[");
						int lastTimeEnd = lineString.lastIndexOf("]");
						
						String time = "";
						String text = "";
						String idTag = "";
						
						// The same first and last '[' position means there is only one bracket
						// pair, so there is no tag.
						if (lastTimeBegin == firstTimeBegin) {
							time = lineString.substring(firstTimeBegin + 1, firstTimeEnd);
							text = lineString.substring(firstTimeEnd + 1);
							
							timeList.add(parseTime(time));
							textList.add(text);
							
							if (!hasTag) {
								tagList.add("");
							}
							
						} else {
							time = lineString.substring(firstTimeBegin + 1, firstTimeEnd);
							// Text is whatever lies between the first ']' and the last '['.
							text = lineString.substring(firstTimeEnd + 1, lastTimeBegin);
							
							timeList.add(parseTime(time));
							textList.add(text);
							
							if (!hasTag) {
								// The tag keeps its brackets. For example, [00:01.00]cat[12] gives
								// text cat and tag [12].
								idTag = lineString.substring(lastTimeBegin, lastTimeEnd + 1);
								tagList.add(idTag);
							}
						}
					} else {
						// Odd lines are stored whole, after the unshift.
						translationList.add(lineString);
					}
		            lineNum++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				bufReader.close();
				streamReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
        return textList;
    }
    
    /**
     * Builds one entry per line pair: the even line's text, then ____, then the odd line. A final
     * even line with no partner adds its time to timeList but produces no entry.
     */
    private ArrayList loadLyricBlocks() {
        ArrayList textList = new ArrayList();
        
        String line;
        int lineNum=0;
        
        if (timeList != null) {
        	timeList.clear();
        }
        
        InputStream rawInput = getResources().openRawResource(getRawResId());
        if (rawInput != null) {
        	BufferedReader bufReader = null;
        	InputStreamReader streamReader = null;
        	try {
        		streamReader = new InputStreamReader(rawInput, "utf-8");
        	} catch (UnsupportedEncodingException e1) {
        		e1.printStackTrace();
        	}
        	bufReader = new BufferedReader(streamReader);

        	try {
				StringBuffer sb = new StringBuffer();
				while ((line = bufReader.readLine()) != null) {
					line = unshiftText(line);
					
					if ((lineNum % 2) == 0) {
		                int firstTimeBegin = line.indexOf("[");
		                int firstTimeEnd = line.indexOf("]");
						
		                String time;
		                String text;
		                
		                // Only the first bracket pair is read, and anything after the first ']'
		                // stays in the text.
		                if (firstTimeBegin != -1 && firstTimeEnd != -1) {
		                	time = line.substring(firstTimeBegin + 1, firstTimeEnd);
		                    text = line.substring(firstTimeEnd + 1);
		                } else {
		                	// With no bracket pair the whole line is text, and the time becomes
		                	// -400 through parseTime.
		                	time = "00:00.00";
		                	text = line;
		                }
						
		                timeList.add(parseTime(time));
		                sb.append(text);
					} else {
						// For example, [00:05.00]Hello followed by Ni hao gives time 4600 and the
						// entry Hello____Ni hao.
						sb.append("____" + line);
						textList.add(sb.toString());
						sb = new StringBuffer();
					}
					
					
		            lineNum++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        	try {
        		bufReader.close();
        		streamReader.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        return textList;
    }
    
    /**
     * Saves the word at a list position together with its tag and translation. position must be
     * valid in wordList, tagList and translationList, or get throws.
     */
    public final long insertWord(int position) {
    	BookInfo record = new BookInfo();

		// The 10 offset on termIndex matches the term index passed to NewWordsActivity. Both must
		// change together.
		record.setPageCount(termIndex + 10);
		record.setType(unitIndex);
		record.setName(wordList.get(position));
		record.setAuthor(tagList.get(position));
		record.setCover(translationList.get(position));
		record.setPath("2014");
		
		// Stays -1 if saveWord throws, because the exception is caught and dropped.
		long result = -1L;
		try {
			result = recordStore.saveWord(record);
		} catch (Exception e) { 
		}
		return result;
    }

    
    /**
     * Changes only the button's tag and icon. The player is not touched.
     */
    public final void showPlayIcon() {
		playPauseButton.setTag(playTag);
		if (CommonUtils.isNightMode(this)) {
			playPauseButton.setImageResource(R.drawable.ic_play_normal_dark);
		} else {
			playPauseButton.setImageResource(R.drawable.ic_play_normal);
		}
    }

    /**
     * The icon and tag switch to play before the player is paused.
     */
    public final void pausePlayback() {
    	showPlayIcon();
		audioPlayer.pause();
    }

    /**
     * The icon and tag switch to pause before the player is asked to play.
     */
    public final void startPlayback() {
    	showPauseIcon();
		audioPlayer.play();
    }
    
    private void showPauseIcon() {
    	playPauseButton.setTag(pauseTag);
		if (CommonUtils.isNightMode(this)) {
			playPauseButton.setImageResource(R.drawable.ic_pause_normal_dark);
		} else {
			playPauseButton.setImageResource(R.drawable.ic_pause_normal);
		}
    }
    
    /**
     * Shows the pause icon, then asks the player to seek to time.
     */
    public final void playFrom(int time) {
    	showPauseIcon();
		audioPlayer.seekTo(time);
    }
    
    /**
     * Shows the tip only while the stored flag is true (the default). It then writes false with
     * commit, so the tip appears once.
     */
    private void showControlChangeTip() {
		if (prefs.getBoolean(Constants.controlChangeClickKey, true)) {
    		showAlert(getResources().getString(R.string.control_change_tip_click));
    		prefs.edit().putBoolean(Constants.controlChangeClickKey, false).commit();
    	}
    }

    /**
     * Does nothing if tab is already current. Keep-playing is set before setCurrentItem, so it is
     * in place when the pager moves.
     */
    public final void switchTab(int tab, boolean autoPlay) {
        if (currentTab != tab) {
        	highlightTab(tab);
        	currentTab = tab;
  
        	pageChangeListener.setKeepPlaying(autoPlay);
        	pager.setCurrentItem(currentTab);
        }
    }
    
    /**
     * Stops at the last tab, index 4 with five tabs. Otherwise it advances by one and moves the
     * pager.
     */
    public final void nextTab(boolean autoPlay) {
        if (currentTab != tabViews.length - 1) {
        	currentTab += 1;
        	highlightTab(currentTab);
        	
        	pageChangeListener.setKeepPlaying(autoPlay);
        	pager.setCurrentItem(currentTab);
        }
    }
    
    /**
     * Resets all five tabs to normal, then marks one of them. tab must be 0..4, or the array
     * access throws.
     */
    public final void highlightTab(int tab) {
    	for (int i=0; i<tabViews.length; i++) {
    		tabViews[i].setBackgroundColor(getResources().getColor(R.color.transparent));
    		tabViews[i].setTextColor(tabNormalTextColor);
    		tabLineViews[i].setVisibility(View.INVISIBLE);
    	}
    	
    	tabViews[tab].setBackgroundColor(tabSelectBgColor);
    	tabViews[tab].setTextColor(tabSelectTextColor);
    	tabLineViews[tab].setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_books_topmenu_tv01:
                switchTab(0, false);
                showControlChangeTip();
                break;
            case R.id.play_books_topmenu_tv02:
                switchTab(1, false);
                showControlChangeTip();
                break;
            case R.id.play_books_topmenu_tv03:
                switchTab(2, false);
                showControlChangeTip();
                break;
            case R.id.play_books_topmenu_tv04:
                switchTab(3, false);
                showControlChangeTip();
                break;
            case R.id.play_books_topmenu_tv05:
                switchTab(4, false);
                showControlChangeTip();
                break;
            case R.id.play_playorpause:
                // The tag holds the current state. playTag means audio is stopped, so the tap
                // starts it.
                if (playPauseButton.getTag().toString().equals(playTag)) {
                    startPlayback();
                } else {
                    pausePlayback();
                }
                break;
            case R.id.play_set:
            	
            	// Reads the state before pausePlayback, because that call always sets the tag to
            	// playTag.
            	if (playPauseButton.getTag().toString().equals(pauseTag)) {
	        		wasPlaying = true;
	        	} else {
	        		wasPlaying = false;
	        	}
            	
            	pausePlayback();
            	
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_playset_book, null);
                final Dialog dialog = new Dialog(context, R.style.commondialog);
                
                Button okButton = (Button) dialogView.findViewById(R.id.playdialog_ok);
                Button cancelButton = (Button) dialogView.findViewById(R.id.playdialog_cancel);
                View contentLayout = dialogView.findViewById(R.id.dialog_content_layout);
                
                if (CommonUtils.isNightMode(this)) {
                	contentLayout.setBackgroundResource(R.drawable.playsetdialog_shape_dark);
                } else {
                	contentLayout.setBackgroundResource(R.drawable.playsetdialog_shape);
                }
                
                // Each radio group is preselected from the stored prefs. A value without a button
                // of its own falls to the last button: text size 21, for example, checks size04.
                int styleIndex;
                styleIndex = prefs.getInt(Constants.textFontKey, 0);
                RadioButton fontButton;
                if (styleIndex == 0) {
                	fontButton = (RadioButton) dialogView.findViewById(R.id.playdialog_font01);
                } else if (styleIndex == 1) {
                	fontButton = (RadioButton) dialogView.findViewById(R.id.playdialog_font02);
                } else {
                	fontButton = (RadioButton) dialogView.findViewById(R.id.playdialog_font03);
                }
                fontButton.setChecked(true);
                
                styleIndex = prefs.getInt(Constants.textSizeKey, 17);
                RadioButton textSizeButton;
                if (styleIndex == 15) {
                	textSizeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size01);
                } else if (styleIndex == 17) {
                	textSizeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size02);
                } else if (styleIndex == 19) {
                	textSizeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size03);
                } else {
                	textSizeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size04);
                }
                textSizeButton.setChecked(true);
                
                styleIndex = prefs.getInt(Constants.playStyleBookKey, 0);
                RadioButton playStyleButton;
                if (styleIndex == 0) {
                	playStyleButton = (RadioButton) dialogView.findViewById(R.id.playdialog_playstyle01);
                } else if (styleIndex == 1) {
                	playStyleButton = (RadioButton) dialogView.findViewById(R.id.playdialog_playstyle02);
                } else {
                	playStyleButton = (RadioButton) dialogView.findViewById(R.id.playdialog_playstyle03);
                }
                playStyleButton.setChecked(true);
                
                // A play_time of -1 is the stored default and checks the first button. 20 and 40
                // check the middle two, and any other value checks the last.
                styleIndex = prefs.getInt("play_time", -1);
                RadioButton playTimeButton;
                if (styleIndex == -1) {
                	playTimeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_time01);
                } else if (styleIndex == 20) {
                	playTimeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_time02);
                } else if (styleIndex == 40) {
                	playTimeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_time03);
                } else {
                	playTimeButton = (RadioButton) dialogView.findViewById(R.id.playdialog_time04);
                }
                playTimeButton.setChecked(true);
                
                // Both listeners get the dialog so they can close it. The OK listener also gets
                // dialogView to read the chosen buttons.
                okButton.setOnClickListener(new YiqiRjbPlayDialogConfirmListener(this, dialogView, dialog));
                cancelButton.setOnClickListener(new YiqiRjbPlayDialogCancelListener(this, dialog));
                
                dialog.setContentView(dialogView);
                dialog.show();
                break;
            case R.id.play_to_pre:
                // Moves back one tab, stopping at 0, with keep-playing off.
                if (currentTab != 0) {
                    currentTab -= 1;
                    highlightTab(currentTab);
                    
                    pageChangeListener.setKeepPlaying(false);
                    pager.setCurrentItem(currentTab);
                }
                break;
            case R.id.play_to_next:
                nextTab(false);
                break;
            case R.id.topbar_right_tv:
                // Pauses before opening the new words screen.
                pausePlayback();
                Bundle data = new Bundle();
                data.putInt(Constants.termIndexExtra, termIndex + 10);
                data.putInt(Constants.unitIndexExtra, unitIndex);
                data.putString(Constants.unitNameExtra, unitName);
                startPage(data, NewWordsActivity.class);
                break;
            default:
                break;
        }
    }
    
    /**
     * Stops call-state updates with LISTEN_NONE and releases the player before the base class
     * teardown.
     */
    @Override
    protected void onDestroy() {
    	((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener,
    			PhoneStateListener.LISTEN_NONE);
    	if (audioPlayer != null) {
    		audioPlayer.release();
    	}
        super.onDestroy();
    }

    @Override
    public void onPause() {
       super.onPause();
    }
    

    @Override
    protected void onResume() {
        super.onResume();
    }
}
