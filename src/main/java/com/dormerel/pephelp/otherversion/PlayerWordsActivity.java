/*
 * Plays a word-list audio file alongside a timed word list and lets the user save words from it.
 * onCreate reads the term, unit, raw resource id and audio path from the intent extras, themes the
 * screen, loads the audio into an AudioPlayer and starts a thread running a LyricsLoaderTask.
 * loadLyrics decodes the raw resource into parallel timeList and wordList entries. The play
 * button's tag carries the play state: playTag while paused and pauseTag while playing, kept in
 * step with the icon by updatePlayIcon and updatePauseIcon. The settings button pauses and opens a
 * dialog preset from saved preferences, and the top-bar link opens NewWordsActivity for the same
 * term and unit.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.model.BookInfo;
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.MyPlaySeekbar;
import com.dormerel.pephelp.common.WordDatabase;
import com.dormerel.pephelp.second.AudioPlayer;
import com.dormerel.pephelp.second.NewWordsActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PlayerWordsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Opened in onCreate; insertRecord saves chosen words through it.
	 */
	WordDatabase recordManager;
	private PhoneStateListener phoneStateListener;
	int textSize;
	Typeface typeface;
	/**
	 * startIndex plus termAddValue gives the term number that is both stored with saved words and
	 * passed to NewWordsActivity.
	 */
	private int startIndex;
	private int unitId;
	private String bookTitle;
	/**
	 * Raw resource holding the encoded, timestamped word list that loadLyrics reads.
	 */
	private int rawId;
	private String filePath;
	private int termAddValue;
	private ImageView playButton;
	private ImageButton setButton;

	private boolean isDarkTheme;

	AudioPlayer player;
	/**
	 * onClick decides between playing and pausing only by comparing the button's tag with these
	 * two strings.
	 */
	public String playTag = "play";
	public String pauseTag = "pause";

	MyPlaySeekbar seekBar;
	ListView listView;
	
	/**
	 * Parallel to wordList: entry i is the start time in milliseconds of word i.
	 */
	ArrayList timeList;
	ArrayList<CharSequence> wordList;
	ArrayList<CharSequence> fileList;
	
	
	/**
	 * Divider bitmap chosen in onCreate to match the day or night theme.
	 */
	Drawable lineDrawable = null;
	WordsAdapter adapter;
	
	int flipperIndex;
	ViewFlipper flipper;
	int currentIndex;
	int normalTextColor;
	int selectTextColor;

	/**
	 * Set in the settings branch of onClick to whether playback was running before the dialog
	 * paused it.
	 */
	boolean isPlaying;
	/**
	 * Created with the activity and handed to the AudioPlayer in onCreate.
	 */
	Handler playerHandler = new WordsPlayerHandler(this);
	long lastPosition;
	
	
	
	/**
	 * 将每个字符的编码减一，还原加密过的歌词行。
	 */
	private static String decodeLine(String line) {
		// Each char is lowered by one code unit, so "b" becomes "a"; a char of 0 wraps to 0xFFFF
		// through the cast.
		StringBuffer buffer = new StringBuffer();
		char[] chars = line.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char decoded = (char) ((int) chars[i]-1);
			buffer.append(decoded);
		}
		return buffer.toString();
	}

	private void updatePauseIcon() {
		// The tag must change together with the icon, because onClick reads only the tag.
		playButton.setTag(pauseTag);
		if (CommonUtils.isNightMode(this)) {
			playButton.setImageResource(R.drawable.ic_pause_normal_dark);
		} else {
			playButton.setImageResource(R.drawable.ic_pause_normal);
		}		
	}

	public final void setupListView(final ListView listView) {
		// The adapter is reused across calls, so calling again rebinds the same instance instead
		// of rebuilding it.
		if (adapter == null) {
			adapter = new WordsAdapter(this);
		}
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new WordItemClickListener(this));
		listView.setOnItemLongClickListener(new WordItemLongClickListener(this));
	}

	/**
	 * Returns the new row id, or -1 if saveWord throws for any reason; position must be a valid index
	 * into wordList.
	 */
	public final long insertRecord(int position) {
		BookInfo book = new BookInfo();
		// The term number goes into pageCount, the unit into type and the word into name; author
		// and cover stay empty and path is a fixed constant.
		book.setPageCount(startIndex + termAddValue);
		book.setType(unitId);
		// The cast holds for entries added by loadLyrics, which are String substrings.
		book.setName((String) wordList.get(position));
		book.setAuthor("");
		book.setCover("");
		book.setPath("2014");

		long insertId = -1;// 插入成功的数据id，否则为-1
		try {
			insertId = recordManager.saveWord(book);
		} catch (Exception e) {// 捕获所有异常
		}
		return insertId;
	}

	/**
	 * Sets the pause tag and icon before seeking, so the play button's next tap calls
	 * pausePlayback.
	 */
	public final void seekToWord(int time) {
		updatePauseIcon();
		player.seekTo(time);
	}
	
	public final void loadLyrics() {
		
		// Old times are cleared so a reload does not append to them; wordList is not cleared here.
		if (timeList != null) {
			timeList.clear();
		}
		
		InputStream inputStream = getResources().openRawResource(rawId);
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String line;
		String rawLine;
		try {
			while ((rawLine = reader.readLine()) != null) {
				// The length test is on the encoded line before trimming, so blank and very short
				// lines are skipped.
				if (rawLine.length() > 5) {
					line = decodeLine(rawLine).trim();
					int pos1 = line.indexOf("[");
					int pos2 = line.indexOf("]");
					// For a decoded line "[01:02.50]hello", the text after the first "]" is
					// "hello" and the timestamp between the brackets is "01:02.50".
					String wordText = line.substring(pos2 + 1);
					String timeStamp = line.substring(pos1 + 1,
									pos2);
					Log.e("time str ---", timeStamp);
					int p1 = timeStamp.indexOf(":");
					int p2 = timeStamp.indexOf(".");
					int min = Integer.valueOf(timeStamp.substring(0, p1));
					int second = Integer.valueOf(timeStamp.substring(p1 + 1,
							p2));
					int hundredths = Integer.valueOf(timeStamp
							.substring(p2 + 1));
					// For "01:02.50": 1*60000 + 2*1000 + 50*10 - 300 = 62200 ms, so each word
					// starts 300 ms early; a timestamp below 00:00.30 gives a negative time.
					int curTime = min * 60 * 1000 + second * 1000 + hundredths * 10 - 300;
					
					timeList.add(curTime);
					wordList.add(wordText);
					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Closing the BufferedReader also closes the wrapped InputStreamReader and raw stream.
			reader.close();
			inputStreamReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses and sets playTag, so the button shows play; onClick reads that tag as the play
	 * state.
	 */
	public final void pausePlayback() {
		updatePlayIcon();
		player.pause();
	}

	public final void startPlayback() {
		updatePauseIcon();
		player.play();
	}
	
	public final void updatePlayIcon() {
		// playTag tells onClick that the next tap should start playback.
		playButton.setTag(playTag);
		if (CommonUtils.isNightMode(this)) {
			playButton.setImageResource(R.drawable.ic_play_normal_dark);
		} else {
			playButton.setImageResource(R.drawable.ic_play_normal);
		}
	}
	
	public final void loadFontSettings() {
		// Font ids 0 and 1 load bundled asset fonts; any other id leaves typeface null.
		int fontId = prefs.getInt(Constants.textFontKey, 0);
		if (fontId == 0) {
			typeface = Typeface.createFromAsset(getAssets(),
					"font/segoeui.ttf");
		}else if (fontId == 1) {
			typeface = Typeface.createFromAsset(getAssets(),
					"font/genar.TTF");
		} else {
			typeface = null;
		}
		
		// The default of 17 matches the size the settings dialog preselects when nothing is
		// stored.
		textSize = prefs.getInt(Constants.textSizeKey, 17);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_playorpause:
				// A playTag tag means pausePlayback paused last, so this tap plays.
				if (playButton.getTag().toString().equals(playTag)) {
					startPlayback();
				} else {
					pausePlayback();
				}
			break;
		case R.id.play_set:
			// The tag has to be read before pausePlayback overwrites it with playTag.
			if (playButton.getTag().toString().equals(pauseTag)) {
				isPlaying = true;
			} else {
				isPlaying = false;
			}
			pausePlayback();

			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.dialog_playset_word, null);
			Dialog dialog = new Dialog(context, R.style.commondialog);
			Button okButton = (Button) dialogView.findViewById(R.id.playdialog_ok);
			Button cancelButton = (Button) dialogView.findViewById(R.id.playdialog_cancel);

			View mainlayout = dialogView.findViewById(R.id.dialog_content_layout);
			if (CommonUtils.isNightMode(this)) {
				mainlayout
						.setBackgroundResource(R.drawable.playsetdialog_shape_dark);
			} else {
				mainlayout.setBackgroundResource(R.drawable.playsetdialog_shape);
			}

			// fonts
			int font_index = prefs.getInt(Constants.textFontKey, 0);
			RadioButton radioFont;
			if (font_index == 0) {
				radioFont = (RadioButton) dialogView
						.findViewById(R.id.playdialog_font01);
			} else if (font_index == 1) {
				radioFont = (RadioButton) dialogView
						.findViewById(R.id.playdialog_font02);
			} else {
				radioFont = (RadioButton) dialogView
						.findViewById(R.id.playdialog_font03);
			}
			radioFont.setChecked(true);

			// font Size
			int size_index = prefs.getInt(Constants.textSizeKey, 17);
			RadioButton radioSize;
			if (size_index == 15) {
				radioSize = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size01);
			} else if (size_index == 17) {
				radioSize = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size02);
			} else if (size_index == 19) {
				radioSize = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size03);
			} else {
				radioSize = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size04);
			}
			radioSize.setChecked(true);

			int style_index = prefs.getInt(Constants.playStyleWordKey, 0);
			RadioButton radioStyle = null;
			if (style_index == 0) {
				radioStyle = (RadioButton) dialogView
						.findViewById(R.id.playdialog_playstyle01);
			} else if (style_index == 1) {
				radioStyle = (RadioButton) dialogView
						.findViewById(R.id.playdialog_playstyle02);
			}
			radioStyle.setChecked(true);

			// Read with a literal key; the default -1 checks the first radio, 20 and 40 the second
			// and third, and any other value the fourth.
			int time_index = prefs.getInt("play_time", -1);
			RadioButton radioTime = null;
			if (time_index == -1) {
				radioTime = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time01);
			} else if (time_index == 20) {
				radioTime = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time02);
			} else if (time_index == 40) {
				radioTime = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time03);
			} else {
				radioTime = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time04);
			}
			radioTime.setChecked(true);

			// The listener gets the dialog view and the dialog so it can read the checked radios
			// and close the dialog.
			WordsPlayDialogConfirmListener confirmClickListener = new WordsPlayDialogConfirmListener(
					this, dialogView, dialog);
			okButton.setOnClickListener(confirmClickListener);

			WordsPlayDialogCancelListener cancelClickListener = new WordsPlayDialogCancelListener(
					this, dialog);
			cancelButton.setOnClickListener(cancelClickListener);

			dialog.setContentView(dialogView);
			dialog.show();
			break;
		case R.id.topbar_right_tv:// 生词
			// Playback is paused before another page opens, so audio does not keep running behind
			// it.
			pausePlayback();
			Bundle bundle = new Bundle();
			// Same term number that insertRecord stores, so the new-words page shows this term and
			// unit.
			bundle.putInt(Constants.termIndexExtra, startIndex + termAddValue);
			bundle.putInt(Constants.unitIndexExtra, unitId);
			startPage(bundle, NewWordsActivity.class);
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_speak);
		Log.v("info", "play activity create");
		
		// 永不息屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 监听通话状态变化
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener holds this activity; onDestroy unregisters it.
		phoneStateListener = new WordsCallStateListener(this);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		recordManager = new WordDatabase();
		recordManager.openDatabase(this);

		// The lists are created before the loader thread starts, because loadLyrics appends to
		// them.
		timeList = new ArrayList<Integer>();
		wordList = new ArrayList<CharSequence>();
		fileList = new ArrayList<CharSequence>();
		
		flipper = (ViewFlipper) findViewById(R.id.play_flipper);
		flipperIndex = 0;
		seekBar = (MyPlaySeekbar) findViewById(R.id.play_words_seekbar);

		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Int extras that were not supplied read as 0.
		startIndex = bundle.getInt(Constants.termIndexExtra);
		unitId = bundle.getInt(Constants.unitIndexExtra);
		bookTitle = bundle.getString(Constants.unitNameExtra);
		rawId = bundle.getInt(Constants.rawIdExtra);
		filePath = bundle.getString(Constants.filePathExtra);
		termAddValue = bundle.getInt(Constants.termAddValueExtra);

		playButton = (ImageView) findViewById(R.id.play_playorpause);
		setButton = (ImageButton) findViewById(R.id.play_set);
		TextView tvNewWords = (TextView) findViewById(R.id.topbar_right_tv);
		tvNewWords.setVisibility(View.VISIBLE);
		tvNewWords.setText(Html.fromHtml("<u>生 词</u>"));
		tvNewWords.setOnClickListener(this);

		// The theme is read once here for colors and backgrounds; the play icon methods check
		// night mode again on each call.
		isDarkTheme = CommonUtils.isNightMode(this);
		View mainLayout = findViewById(R.id.play_layout);
		View bottomBar = findViewById(R.id.play_bottombar_layout);
		if (isDarkTheme) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_dark);
			lineDrawable = new BitmapDrawable(bitmap);
			normalTextColor = getResources().getColor(R.color.dark_normal_text_color);
			selectTextColor = getResources().getColor(R.color.dark_select_text_color);
			
			mainLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
			bottomBar.setBackgroundColor(getResources().getColor(R.color.dark_tab_normal_bg_color));
			setButton.setImageResource(R.drawable.ic_set_normal_dark);
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_line);
			lineDrawable = new BitmapDrawable(bitmap);
			normalTextColor = getResources().getColor(R.color.common_txt_color);
			selectTextColor = getResources().getColor(R.color.textgreen);
			
			mainLayout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
			bottomBar.setBackgroundColor(getResources().getColor(R.color.bottom_play_color));
			setButton.setImageResource(R.drawable.ic_set_normal);
		}
		
		player = new AudioPlayer(this, playerHandler);

		// Setting the tag before the click listener is attached means getTag() in onClick is never
		// null, and the first tap plays.
		updatePlayIcon();
		
		try {
			// For a title "Unit1.mp3" the top bar shows "Unit1（单词）"; a title with no "." or a null
			// title throws and falls back to the plain label.
			setupTopBar(bookTitle.substring(0, bookTitle.indexOf("."))
					+ "（单词）");
		} catch (Exception e) {
			setupTopBar("单词");
		}

		playButton.setOnClickListener(this);
		setButton.setOnClickListener(this);

		// Starts the saved playback position at the beginning of the file.
		lastPosition = 0;

		// 调用加载课文音频的方法
		player.loadFile(filePath);

		//判断当前是否单句循环
		if (prefs.getInt(Constants.playStyleWordKey, 0) == 1) {
			player.setLooping(true);
		} else {
			player.setLooping(false);
		}
		// Starts with the first word as the current one.
		currentIndex = 0;

		// 调用加载课文歌词的内嵌类
		new Thread(new LyricsLoaderTask(this)).start();
	}

	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		// The null check covers a player that was never created.
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Only defers to the base class; this activity adds no pause handling of its own.
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
