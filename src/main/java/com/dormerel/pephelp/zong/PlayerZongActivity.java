/*
 * Plays one audio file through AudioPlayer and shows the matching timed text lines, read from a
 * raw resource, in a list. onCreate reads the intent extras and applies the night or day colours.
 * It also loads the audio, sets looping from preferences and starts a ContentLoader thread.
 * loadContent picks a parser by playMode and fills sentenceList with start times in milliseconds
 * and translateList with the text at the same indexes. The play button's tag records the state:
 * playTag means paused and pauseTag means playing, and resumePlayback, pausePlayback and seekTo
 * keep the icon and the controller in step.
 */
package com.dormerel.pephelp.zong;

import android.app.Dialog;
import android.app.Service;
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
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.MyPlaySeekbar;
import com.dormerel.pephelp.common.WordDatabase;
import com.dormerel.pephelp.model.BookInfo;
import com.dormerel.pephelp.second.AudioPlayer;
import com.dormerel.pephelp.second.NewWordsActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PlayerZongActivity extends BaseActivity implements OnClickListener {

	boolean wasPlaying;

	private ImageButton settingsButton;

	private ImageView playButton;
	ListView listView;
	MyPlaySeekbar seekBar;
	ViewFlipper flipper;

	/**
	 * termIndex and topicIndex come from the intent. They are reused when opening the new-words
	 * page and when saving a word note. rawResId names the timed-text resource and playMode
	 * selects its parser.
	 */
	private int rawResId, termIndex, topicIndex, playMode;
	private int parsedLineCount;
	int textSize;
	long playedTime;
	WordListAdapter wordAdapter;
	WordDatabase noteStore;
	private PhoneStateListener phoneStateListener;
	/**
	 * Holds Integer start times in milliseconds, index-aligned with translateList; each parser
	 * appends to both lists together.
	 */
	ArrayList sentenceList;
	/**
	 * The String text for each entry of sentenceList at the same index.
	 */
	ArrayList translateList;
	private String title;
	public String playTag = "play";
	public String pauseTag = "pause";
	int normalTextColor, selectTextColor;
	int progress;
	AudioPlayer playbackController;
	private boolean isDarkMode;
	private String audioPath;
	Typeface typeface;
	Drawable lineDrawable = null;
	/**
	 * Created with this activity at construction and passed to AudioPlayer in onCreate.
	 */
	Handler handler = new PlayerZongHandler(this);

	/**
	 * Expects "minutes:seconds.fraction" and counts the fraction in hundredths, then subtracts 300
	 * ms. Example: "01:02.50" gives 60000 + 2000 + 500 = 62500, returned as 62200. Every call also
	 * increments parsedLineCount.
	 */
	private int parseTimeToMillis(String timeStr) {
		parsedLineCount++;
		Log.e("time str ---", timeStr);

		// Only the first ':' and the first '.' are used to split the string.
		int colonIndex = timeStr.indexOf(":");
		int periodIndex = timeStr.indexOf(".");

		int minutes = Integer.valueOf(timeStr.substring(0, colonIndex));
		int seconds = Integer.valueOf(timeStr.substring(colonIndex + 1,
				periodIndex));
		int hundredths = Integer.valueOf(timeStr.substring(periodIndex + 1));

		int totalMillis = minutes * 60 * 1000 + seconds * 1000 + hundredths
				* 10;
		return totalMillis - 300;
	}

	// every character of an encoded line is shifted up by one
	private static String decodeLine(String encodedLine) {
		// Decoding must run before the callers look for the brackets, because they search the
		// decoded text.
		StringBuffer decoded = new StringBuffer();
		char[] chars = encodedLine.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Reverses the shift by subtracting one from each char, so the result has the same
			// length as the input.
			char decodedChar = (char) (chars[i] - 1);
			decoded.append(decodedChar + "");
		}
		return decoded.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_speak);
		Log.v("info", "play activity create");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registered for call-state changes here and unregistered in onDestroy.
		phoneStateListener = new PlayerZongPhoneStateListener(this);
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE))
				.listen(phoneStateListener,
						PhoneStateListener.LISTEN_CALL_STATE);
		noteStore = new WordDatabase();
		noteStore.openDatabase(this);
		sentenceList = new ArrayList();
		translateList = new ArrayList();
		typeList = new ArrayList();
		flipper = (ViewFlipper) findViewById(R.id.play_flipper);
		flipIndex = 0;
		seekBar = (MyPlaySeekbar) findViewById(R.id.play_words_seekbar);
		Bundle extras = getIntent().getExtras();
		termIndex = extras.getInt(Constants.termIndexExtra);
		topicIndex = extras.getInt(Constants.unitIndexExtra);
		title = extras.getString(Constants.unitNameExtra);
		playMode = extras.getInt(Constants.termTagExtra);
		rawResId = extras.getInt(Constants.rawIdExtra);
		audioPath = extras.getString(Constants.filePathExtra);
		playButton = (ImageView) findViewById(R.id.play_playorpause);
		settingsButton = (ImageButton) findViewById(R.id.play_set);

		// The new-words link is shown only in mode 300, the same mode that enables long-press
		// saving in setupListView.
		if (playMode == 300) {
			TextView newWordsButton = (TextView) findViewById(R.id.topbar_right_tv);
			newWordsButton.setVisibility(View.VISIBLE);
			newWordsButton.setText(Html.fromHtml("<u>生 词</u>"));
			newWordsButton.setOnClickListener(this);
		}

		// Read once here; showPlayButton and showPauseButton check night mode again each time they
		// change the icon.
		isDarkMode = CommonUtils.isNightMode(this);
		View playLayout = findViewById(R.id.play_layout);
		View bottomBar = findViewById(R.id.play_bottombar_layout);

		if (isDarkMode) {
			Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			lineDrawable = new BitmapDrawable(lineBitmap);
			normalTextColor = this.getResources().getColor(
					R.color.dark_normal_text_color);
			selectTextColor = this.getResources().getColor(
					R.color.dark_select_text_color);
			playLayout.setBackgroundColor(this.getResources().getColor(
					R.color.dark_bg_color));

			bottomBar.setBackgroundColor(this.getResources().getColor(
					R.color.dark_tab_normal_bg_color));
			settingsButton.setImageResource(R.drawable.ic_set_normal_dark);
		} else {
			Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			lineDrawable = new BitmapDrawable(lineBitmap);
			normalTextColor = this.getResources().getColor(
					R.color.common_txt_color);
			selectTextColor = this.getResources().getColor(
					R.color.textgreen);
			playLayout.setBackgroundColor(this.getResources().getColor(
					R.color.commonbg_color));
			bottomBar.setBackgroundColor(this.getResources().getColor(
					R.color.bottom_play_color));
			settingsButton.setImageResource(R.drawable.ic_set_normal);

		}

		// The controller must exist before showPlayButton and the click listeners can act on it.
		playbackController = new AudioPlayer(this, handler);
		showPlayButton();
		setupTopBar(title);
		playButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		playedTime = 0L;
		playbackController.loadFile(audioPath);

		// Looping is on only when the saved play style is 1; any other value, including the
		// default 0, plays once.
		if (prefs.getInt(Constants.playStyleWordKey, 0) == 1) {
			playbackController.setLooping(true);
		} else {
			playbackController.setLooping(false);
		}
		progress = 0;
		// The text is parsed off the UI thread, after the audio file has been handed to the
		// controller.
		new Thread(new ContentLoader(this)).start();
	}

	/**
	 * Mode-400 parser for plain-text lines of the form "[time]text". After reading, it puts two
	 * fixed entries in front.
	 */
	private void loadTimedLines() {
		if (sentenceList != null) {
			sentenceList.clear();
		}

		InputStream inputStream = this.getResources().openRawResource(rawResId);
		InputStreamReader streamReader = null;
		try {
			streamReader = new InputStreamReader(inputStream, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		BufferedReader reader = new BufferedReader(streamReader);
		String currentLine = null;
		try {
			while ((currentLine = reader.readLine()) != null) {
				// Lines of five characters or fewer are skipped.
				if (currentLine.length() > 5) {
					int leftBracket = currentLine.indexOf("[");
					int rightBracket = currentLine.indexOf("]");
					// The text is everything after the first ']' and the time is what lies between
					// the first '[' and that ']'.
					String text = currentLine.substring(rightBracket + 1);
					String timeStr = currentLine.substring(leftBracket + 1,
							rightBracket);

					int timeInMillis = parseTimeToMillis(timeStr);
					sentenceList.add(Integer.valueOf(timeInMillis));
					translateList.add(text);
				}
			}

				// Example: if the first parsed line starts at 10000 ms, the inserted entry starts
				// at 4000 ms.
				int firstTime = ((Integer) sentenceList.get(0)).intValue();
				int adjustedTime = firstTime - 6000;
				// Inserting at 0 twice reverses the order. The lists end as [0 ms with story_ing,
				// first−6000 with story_play, then the parsed lines].
				sentenceList.add(0, Integer.valueOf(adjustedTime));
				sentenceList.add(0, Integer.valueOf(0));
				translateList.add(0, getResources().getString(R.string.story_play));
				translateList.add(0, this.getResources().getString(R.string.story_ing));
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			reader.close();
			streamReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mode-300 parser: the same line format as loadTimedLines, but each line is decoded and
	 * trimmed first, and no fixed entries are added.
	 */
	private void loadEncodedTimedLines() {
		InputStreamReader streamReader;
		if (sentenceList != null) {
			sentenceList.clear();
		}

		InputStream inputStream = this.getResources().openRawResource(rawResId);
		streamReader = null;
		try {
			streamReader = new InputStreamReader(inputStream, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		BufferedReader reader = new BufferedReader(streamReader);
		String currentLine = null;
		try {
			while ((currentLine = reader.readLine()) != null) {
				if (currentLine.length() > 5) {
					String decodedLine = decodeLine(currentLine).trim();
					int leftBracket = decodedLine.indexOf("[");
					int rightBracket = decodedLine.indexOf("]");
					String text = decodedLine.substring(rightBracket + 1);
					String timeStr = decodedLine.substring(leftBracket + 1,
							rightBracket);

					int timeInMillis = parseTimeToMillis(timeStr);
					sentenceList.add(Integer.valueOf(timeInMillis));
					translateList.add(text);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			reader.close();
			streamReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called to fill the lists for the current playMode. Mode 200 is parsed inline; modes 300 and
	 * 400 delegate, and any other mode leaves the lists untouched.
	 */
	public final void loadContent() {
		if (playMode == 200) {
			if (sentenceList != null) {
				sentenceList.clear();
			}

			InputStream inputStream = this.getResources().openRawResource(rawResId);
			InputStreamReader streamReader = null;
			try {
				streamReader = new InputStreamReader(inputStream, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			BufferedReader reader = new BufferedReader(streamReader);
			String currentLine = null;
			int lineNumber = 0;
			try {
				while ((currentLine = reader.readLine()) != null) {
					// Mode 200 decodes every line, with no length filter.
					String decodedLine = decodeLine(currentLine).trim();
					int leftBracket = decodedLine.indexOf("[");
					int rightBracket = decodedLine.indexOf("]");
					lineNumber++;
					String text = decodedLine.substring(rightBracket + 1);

					// Lines whose text is not a single letter A to D come in pairs. An
					// odd-numbered line is a timed entry and the even line after it is appended to
					// typeList.
					if (!"A".equals(text) && !"B".equals(text)
							&& !"C".equals(text) && !"D".equals(text)) {
						if (lineNumber % 2 == 1) {
							String timeStr = decodedLine.substring(
									leftBracket + 1, rightBracket);
							int timeInMillis = parseTimeToMillis(timeStr);
							sentenceList.add(Integer.valueOf(timeInMillis));
							translateList.add(text);
						} else {
							typeList.add(text);
						}
					} else {
						String timeStr = decodedLine.substring(
								leftBracket + 1, rightBracket);
						int timeInMillis = parseTimeToMillis(timeStr);
						sentenceList.add(Integer.valueOf(timeInMillis));
						translateList.add(text);
						typeList.add("对话");
						// The extra increment makes the A to D line count as a whole pair. The
						// line after it therefore lands on an odd number and is read as a timed
						// entry.
						lineNumber++;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				reader.close();
				streamReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (playMode == 300) {
			loadEncodedTimedLines();
		} else if (playMode == 400) {
			loadTimedLines();
		}
	}

	/**
	 * The pause icon and pauseTag mark playback as running; onClick reads this tag to decide
	 * between resume and pause.
	 */
	private void showPauseButton() {
		playButton.setTag(pauseTag);

		if (CommonUtils.isNightMode(this)) {
			playButton.setImageResource(R.drawable.ic_pause_normal_dark);
		} else {
			playButton.setImageResource(R.drawable.ic_pause_normal);
		}
	}

	int flipIndex;
	/**
	 * Filled only in mode 200, with one label per timed entry when the lines pair up as expected.
	 */
	ArrayList typeList;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_playorpause:

			// The tag, not the controller, decides the action: playTag resumes and anything else
			// pauses.
			if (playButton.getTag().toString().equals(playTag)) {
				resumePlayback();

			} else {
				pausePlayback();
			}

			break;
		case R.id.play_set:

			// wasPlaying is set true when the pause icon was shown, that is, when playback was
			// running before the dialog pauses it.
			if (playButton.getTag().toString().equals(pauseTag)) {
				wasPlaying = true;
			} else {
				wasPlaying = false;
			}

			// Playback is paused while the dialog is open; wasPlaying keeps the state from before
			// the pause.
			pausePlayback();
			View view = getLayoutInflater().inflate(
					R.layout.dialog_playset_word, null);
			Dialog dialog = new Dialog(context, R.style.commondialog);

			Button ok = (Button) view.findViewById(R.id.playdialog_ok);
			Button cancel = (Button) view.findViewById(R.id.playdialog_cancel);

			View contentLayout = view.findViewById(R.id.dialog_content_layout);

			if (CommonUtils.isNightMode(this)) {
				contentLayout.setBackgroundResource(R.drawable.playsetdialog_shape_dark);
			} else {
				contentLayout.setBackgroundResource(R.drawable.playsetdialog_shape);
			}

			RadioButton option;

			// Each group of radio buttons is preselected from the saved preference. Font 0 and 1
			// have their own buttons and any other value checks the third.
			int font = prefs.getInt(Constants.textFontKey, 0);

			if (font == 0)
				option = (RadioButton) view.findViewById(R.id.playdialog_font01);
			else if (font == 1) {
				option = (RadioButton) view.findViewById(R.id.playdialog_font02);
			} else {
				option = (RadioButton) view.findViewById(R.id.playdialog_font03);
			}

			option.setChecked(true);

			// Size defaults to 17, the same default loadTextStyle uses. 15, 17 and 19 map to the
			// first three buttons and anything else to the fourth.
			int textSize = prefs.getInt(Constants.textSizeKey, 17);

			if (textSize == 15)
				option = (RadioButton) view.findViewById(R.id.playdialog_size01);
			else if (textSize == 17)
				option = (RadioButton) view.findViewById(R.id.playdialog_size02);
			else if (textSize == 19)
				option = (RadioButton) view.findViewById(R.id.playdialog_size03);
			else {
				option = (RadioButton) view.findViewById(R.id.playdialog_size04);
			}

			option.setChecked(true);

			int playStyle = prefs.getInt(Constants.playStyleWordKey, 0);

			if (playStyle == 0)
				option = (RadioButton) view.findViewById(R.id.playdialog_playstyle01);
			else if (playStyle == 1) {
				option = (RadioButton) view.findViewById(R.id.playdialog_playstyle02);
			} else {
				option = null;
			}
			option.setChecked(true);

			// The default -1 checks the first time option; 20 and 40 have their own buttons and
			// any other value checks the fourth.
			int time = prefs.getInt("play_time", -1);

			if (time == -1)
				option = (RadioButton) view.findViewById(R.id.playdialog_time01);
			else if (time == 20)
				option = (RadioButton) view.findViewById(R.id.playdialog_time02);

			else if (time == 40)
				option = (RadioButton) view.findViewById(R.id.playdialog_time03);
			else {
				option = (RadioButton) view.findViewById(R.id.playdialog_time04);
			}
			option.setChecked(true);

			// The OK listener gets the inflated view so it can read the checked options, and both
			// listeners get the dialog to close it.
			ok.setOnClickListener(new PlaySetOkListener(this, view, dialog));
			cancel.setOnClickListener(new PlaySetCancelListener(this, dialog));
			dialog.setContentView(view);
			dialog.show();
			break;

		case R.id.topbar_right_tv:
			pausePlayback();
			Bundle bundle = new Bundle();
			// The same termIndex + 100 value is stored by saveWordNote as the note's page count.
			bundle.putInt(Constants.termIndexExtra, termIndex + 100);
			bundle.putInt(Constants.unitIndexExtra, topicIndex);
			startPage(bundle, NewWordsActivity.class);
			break;
		}
	}

	/**
	 * The icon changes before the controller call, so the tag already says "playing" when play()
	 * runs.
	 */
	public final void resumePlayback() {
		showPauseButton();
		playbackController.play();
	}

	public final void pausePlayback() {
		showPlayButton();
		playbackController.pause();
	}

	/**
	 * time is passed unchanged to AudioPlayer.seekTo; the button switches to the pause state
	 * first.
	 */
	public final void seekTo(int time) {
		showPauseButton();
		playbackController.seekTo(time);
	}

	/**
	 * Sets playTag, so the next press of the play button resumes.
	 */
	public final void showPlayButton() {
		playButton.setTag(playTag);

		if (CommonUtils.isNightMode(this)) {
			playButton.setImageResource(R.drawable.ic_play_normal_dark);
		} else {
			playButton.setImageResource(R.drawable.ic_play_normal);
		}
	}

	/**
	 * Font 0 and 1 load bundled asset fonts and any other value leaves typeface null; textSize
	 * defaults to 17.
	 */
	public final void loadTextStyle() {
		int font = prefs.getInt(Constants.textFontKey, 0);
		if (font == 0) {
			typeface = Typeface.createFromAsset(getAssets(), "font/segoeui.ttf");
		} else if (font == 1) {
			typeface = Typeface.createFromAsset(getAssets(), "font/genar.TTF");
		} else {
			typeface = null;
		}
		textSize = prefs.getInt(Constants.textSizeKey, 17);
	}

	/**
	 * The adapter is created once and reused, so calling this for more than one ListView makes
	 * them share it.
	 */
	public final void setupListView(ListView listView) {
		if (wordAdapter == null)
			wordAdapter = new WordListAdapter(this);
		listView.setAdapter(wordAdapter);
		listView.setOnItemClickListener(new WordItemClickListener(this));

		if (playMode == 300) {
			listView.setOnItemLongClickListener(new WordItemLongClickListener(
					this));
		}

	}

	/**
	 * Builds a BookInfo from the entry at position in translateList, with page count termIndex +
	 * 100 and type topicIndex, and saves it.
	 */
	public final long saveWordNote(int position) {
		BookInfo note = new BookInfo();
		note.setPageCount(termIndex + 100);
		note.setType(topicIndex);
		note.setName((String) translateList.get(position));
		note.setAuthor("");
		note.setCover("");
		note.setPath("2014");
		// Returns -1 when saveWord throws, because the exception is swallowed.
		long noteId = -1;
		try {
			noteId = noteStore.saveWord(note);
		} catch (Exception e) {

		}
		return noteId;

	}

	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		// The controller is released after the call-state listener has been removed.
		if (playbackController != null)
			playbackController.release();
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
