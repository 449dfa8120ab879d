/*
 * Plays a textbook unit's audio while showing its timed sentences in four swipeable tabs, and each
 * tab reads its own raw text resource picked from termIndex, unitIndex and the tab. onCreate reads
 * the term, unit and unit name from the intent extras. It then builds the tab strip, the day or
 * night colours, the AudioPlayer and the ViewPager, and calls loadUnit. loadUnit picks an audio
 * file under Constants.examCacheDir, loads or switches the player to it, and starts a
 * PlayerNewListLoader thread. currentSentences decodes the current tab's resource into sentences
 * and timeStamps; on tab 0 it also fills phonetics and translations, which saveWordAt stores in
 * the word database. The play button's tag records whether playback runs, and onClick reads that
 * tag.
 */
package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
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

/**
 * Activity that handles clicks for the tab titles, play, settings, previous, next and new-words
 * controls; the page listener, adapters, item listeners, dialog listeners, phone listener and
 * handler are all constructed with this instance.
 */
public
class PlayerBooksActivityNew
extends BaseActivity
implements View.OnClickListener
{

    private TextView       tabView1;
    private TextView       tabView2;
    private TextView       tabView3;
    private TextView       tabView4;
    private ImageView      tabLine1;
    private ImageView      tabLine2;
    private ImageView      tabLine3;
    private ImageView      tabLine4;
    private ViewPager      viewPager;
    /**
     * Gets the auto-play flag before each page change that selectTab, nextTab and the previous
     * button make in code.
     */
    private PlayerNewPageChangeListener pageListener;
    /**
     * Index 0..3 of the shown tab. It picks the unit prefix, the raw resource array, the sentence
     * format and whether long clicks are bound. onCreate sets it to 0.
     */
    int                    currentTab;
    private ImageButton    playButton;
    private ImageButton    settingsButton;
    private TextView       topRightText;
    /**
     * Tab colours are chosen in onCreate from the night-mode check and applied by highlightTab.
     */
    private int            tabTextColor;
    private int            tabSelectedTextColor;
    private int            tabSelectedBgColor;
    MyPlaySeekbar          seekBar;
    /**
     * Read once in onCreate. setPlayIcon and setPauseIcon check night mode again on each call
     * instead of reading this field.
     */
    private boolean        isDarkMode;

    /**
     * Both come from the intent extras. termIndex indexes the eight-entry raw id arrays, and
     * unitIndex is added to the id found there.
     */
    private int            termIndex;
    private int            unitIndex;
    private String         unitName;
    /**
     * Created in onCreate with handler and released in onDestroy.
     */
    AudioPlayer            player;
    /**
     * Set by loadUnit to the path passed to the player.
     */
    private String         audioPath;

    /**
     * Reset to 0 by each loadUnit call.
     */
    int                    sentenceIndex;
    ListView               listView;
    PlayerNewListAdapter   listAdapter;

    // 高亮行文本颜色
    int                    selectTextColor;

    // 正常情况下文本颜色
    int                    normalTextColor;

    /**
     * Opened in onCreate; saveWordAt writes through it.
     */
    WordDatabase           wordDatabase;

    /**
     * Kept so onDestroy can unregister the same listener instance.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * Tags stored on playButton: playTag while the play icon shows (paused) and pauseTag while the
     * pause icon shows (playing). onClick compares the tag to choose between resuming and pausing.
     */
    public String          playTag            = "play";
    public String          pauseTag           = "pause";
    /**
     * Set when the settings dialog opens and records whether playback was running before the
     * dialog paused it.
     */
    boolean                playingBeforeSet;

    /**
     * Four inflated viewpager_lv pages, one per tab in tab order, filled in onCreate.
     */
    ArrayList              pageViews;
    private PlayerNewPagerAdapter   pagerAdapter;

    /**
     * Indexed by currentTab to build audio file names in loadUnit. The order matches the a, b, c
     * and d raw id arrays in currentRawResId.
     */
    private String[]       unitPrefixes       = { "2014a", "2014b",
                                                      "2014c", "2014d" };

    /**
     * Hold the same views as tabView1..4 and tabLine1..4, so highlightTab can loop over them.
     * onCreate fills them.
     */
    private TextView[]     tabViews           = new TextView[4];
    private ImageView[]    tabLines           = new ImageView[4];

    /**
     * Decoded in onCreate from the dark or light line bitmap, depending on night mode.
     */
    Drawable               lineBackground     = null;

    /**
     * True until the first loadUnit call. That call uses player.loadFile and sets looping; later
     * calls use switchFile.
     */
    private boolean        firstLoad          = true;

    // 数据信息列表
    ArrayList<Integer>     timeStamps;
    ArrayList<String>      texts;
    /**
     * Raw lists holding Strings, so saveWordAt casts their entries. Only loadSentences fills them,
     * on tab 0.
     */
    ArrayList              phonetics;
    ArrayList              translations;

    long                   elapsedTime;
    boolean                autoPlay;
    /**
     * Both are set by loadTextStyle from preferences. typeface is null for the third font choice,
     * and textSize defaults to 17.
     */
    int                    textSize;
    Typeface               typeface;

    /**
     * Created when the field is initialised, with this activity, and handed to the AudioPlayer in
     * onCreate.
     */
    Handler                handler            = new PlayerBooksNewHandler(this);

    /**
     * Converts an "mm:ss.cc" time into milliseconds and subtracts 400. The string needs a ':'
     * before a '.', with digits in each part, or substring or Integer.valueOf throws. Example:
     * "01:02.50" gives 60000 + 2000 + 500 - 400 = 62100, and "00:00.00" gives -400.
     */
    private static
    int parseTime ( String timeStr )
    {
        int colonIndex = timeStr.indexOf ( ":" );
        int pointIndex = timeStr.indexOf ( "." );
        int minutes = Integer.valueOf ( timeStr.substring ( 0, colonIndex ) );
        int seconds =
            Integer.valueOf ( timeStr.substring ( colonIndex + 1, pointIndex ) );
        // The fraction is read as hundredths and multiplied by 10, so a three-digit fraction such
        // as ".500" would count as 5000 ms.
        int centiseconds = Integer.valueOf ( timeStr.substring ( pointIndex + 1 ) );
        int dScale = 400;
        int timeStamp =
            minutes * 60 * 1000 + seconds * 1000 + centiseconds * 10 - dScale;
        return timeStamp;
    }

    /**
     * Lowers every char of the text by one code unit and joins the results, so "b" becomes "a".
     * Each line read from the raw resources passes through here before its brackets are searched.
     * An empty line returns an empty string.
     */
    private static
    String shiftChars ( String text )
    {
        StringBuffer bufferTxt = new StringBuffer ();
        char[] cs = text.toCharArray ();
        for ( int i = 0; i < cs.length; i++ )
        {
            // char is unsigned, so a char of value 0 wraps to 0xFFFF.
            cs[i]--;
            bufferTxt.append ( new StringBuilder ( String.valueOf ( cs[i] ) ).toString () );
        }
        return bufferTxt.toString ();
    }

    public static
    void reserved ()
    {
    }

    /**
     * Returns the raw resource id for the current tab, term and unit, or -1 when currentTab is
     * outside 0..3. Example: currentTab 1, termIndex 2 and unitIndex 3 give
     * R.raw.unitbook2014_b02_00 + 3.
     */
    private
    int currentRawResId ()
    {
        int res = -1;

        // One array per tab, indexed by termIndex; each entry is the _00 resource of that term.
        int[] idA00 = {
                R.raw.unitbook2014_a00_00, R.raw.unitbook2014_a01_00,
                R.raw.unitbook2014_a02_00, R.raw.unitbook2014_a03_00,
                R.raw.unitbook2014_a04_00, R.raw.unitbook2014_a05_00,
                R.raw.unitbook2014_a06_00, R.raw.unitbook2014_a07_00,
        };

        int[] idB00 = {
                R.raw.unitbook2014_b00_00, R.raw.unitbook2014_b01_00,
                R.raw.unitbook2014_b02_00, R.raw.unitbook2014_b03_00,
                R.raw.unitbook2014_b04_00, R.raw.unitbook2014_b05_00,
                R.raw.unitbook2014_b06_00, R.raw.unitbook2014_b07_00,
        };

        int[] idC00 = {
                R.raw.unitbook2014_c00_00, R.raw.unitbook2014_c01_00,
                R.raw.unitbook2014_c02_00, R.raw.unitbook2014_c03_00,
                R.raw.unitbook2014_c04_00, R.raw.unitbook2014_c05_00,
                R.raw.unitbook2014_c06_00, R.raw.unitbook2014_c07_00,
        };

        int[] idD00 = {
                R.raw.unitbook2014_d00_00, R.raw.unitbook2014_d01_00,
                R.raw.unitbook2014_d02_00, R.raw.unitbook2014_d03_00,
                R.raw.unitbook2014_d04_00, R.raw.unitbook2014_d05_00,
                R.raw.unitbook2014_d06_00, R.raw.unitbook2014_d07_00,
        };

        switch ( currentTab )
        {
        case 0:
            // Adds unitIndex to the resource id of the _00 file, so the unit files of a term must
            // have consecutive ids after it. termIndex must be 0..7 or the array lookup throws.
            res = idA00[termIndex] + unitIndex;
            break;
        case 1:
            res = idB00[termIndex] + unitIndex;
            break;
        case 2:
            res = idC00[termIndex] + unitIndex;
            break;
        case 3:
            res = idD00[termIndex] + unitIndex;
            break;
        default:
            break;
        }

        return res;
    }

    /**
     * Shows the control tip only on the first tab click. The flag defaults to true and is stored
     * as false right after the alert, and commit writes it synchronously.
     */
    private
    void showControlTipOnce ()
    {
        if ( prefs.getBoolean ( Constants.controlChangeClickKey, true ) )
        {
            showAlert ( getResources ()
                .getString ( R.string.control_change_tip_click ) );
            prefs.edit ().putBoolean ( Constants.controlChangeClickKey, false )
                .commit ();
        }
    }

    /**
     * Marks playButton as playing by setting pauseTag and the pause image, using the dark image in
     * night mode.
     */
    private
    void setPauseIcon ()
    {
        playButton.setTag ( pauseTag );
        if ( CommonUtils.isNightMode ( this ) )
        {
            playButton.setImageResource ( R.drawable.ic_pause_normal_dark );
        }
        else
        {
            playButton.setImageResource ( R.drawable.ic_pause_normal );
        }
    }

    /**
     * Reads the current tab-0 file into sentences and fills timeStamps. It fills phonetics and
     * translations only while they are empty.
     */
    private
    ArrayList loadSentences ()
    {
        ArrayList sentences = new ArrayList ();
        if ( timeStamps != null )
        {
            timeStamps.clear ();
        }

        // currentRawResId is evaluated here, so the file follows currentTab, termIndex and
        // unitIndex as they are at call time.
        InputStream isTxt = getResources ().openRawResource ( currentRawResId () );
        if ( isTxt != null )
        {
            InputStreamReader inStream = null;
            try
            {
                // Every Java platform must support utf-8, so this catch is not expected to run.
                inStream = new InputStreamReader ( isTxt, "utf-8" );
            }
            catch ( UnsupportedEncodingException e1 )
            {
                e1.printStackTrace ();
            }
            BufferedReader buffReader = new BufferedReader ( inStream );
            String line = "";
            String realTime = "";
            String tempTime = "";
            String tempPhonetic = "";
            String tempSuffix = "";
            // Phonetics and translations are filled only while phonetics is empty, so after the
            // first file they keep that file's entries and are never cleared here. timeStamps is
            // cleared on each call, but phonetics and translations are not.
            boolean hasLoaded = phonetics.size () > 0;
            try
            {
                // Every line must contain at least one '[' ... ']' pair around a parseTime string.
                // An empty line or a line without brackets makes substring throw
                // StringIndexOutOfBoundsException, which the IOException catch does not handle.
                while ( (line = buffReader.readLine ()) != null )
                {
                    line = shiftChars ( line );
                    int start = line.indexOf ( "[" );
                    int end = line.indexOf ( "]" );
                    // 取得最后一个[] 和 ] 的位置,用于判断结束
                    int lastStart = line.lastIndexOf ( "[" );
                    int lastEnd = line.lastIndexOf ( "]" );
                    // If the first and last '[' are at the same position, the line has one bracket
                    // pair: the time is inside it and the sentence is all text after ']'. Example:
                    // "[00:01.20]abc" gives 1000 + 200 - 400 = 800 ms and the sentence "abc".
                    if ( lastStart == start )
                    {
                        // 只有一对"[]"情况下
                        tempTime = line.substring ( start + 1, end );
                        tempSuffix = line.substring ( end + 1 );
                        realTime = tempTime;
                        int timeStamp = parseTime ( realTime );
                        timeStamps.add ( Integer.valueOf ( timeStamp ) );
                        sentences.add ( tempSuffix );
                        if ( !hasLoaded )
                        {
                            // Empty entries keep phonetics and translations index-aligned with
                            // timeStamps and sentences.
                            translations.add ( "" );
                            phonetics.add ( "" );
                        }
                    }
                    else
                    {
                        // 有两对"[]"情况下
                        tempTime = line.substring ( start + 1, end );
                        // With two bracket pairs the sentence is the text between the first ']'
                        // and the second '['. The phonetic keeps its brackets and the translation
                        // is whatever follows the last ']'.
                        tempSuffix = line.substring ( end + 1, lastStart );
                        realTime = tempTime;
                        int timeStamp = parseTime ( realTime );
                        timeStamps.add ( Integer.valueOf ( timeStamp ) );
                        sentences.add ( tempSuffix );
                        if ( !hasLoaded )
                        {
                            // Example: "[00:01.20]abc[xy]def" gives the phonetic "[xy]" and the
                            // translation "def", while the sentence added above is "abc".
                            tempPhonetic = line.substring ( lastStart, lastEnd + 1 );
                            tempSuffix = line.substring ( lastEnd + 1 );
                            translations.add ( tempSuffix );
                            phonetics.add ( tempPhonetic );
                        }
                    }
                }
            }
            catch ( IOException e )
            {
                e.printStackTrace ();
            }
            // Closing the BufferedReader also closes the reader and raw stream it wraps.
            try
            {
                buffReader.close ();
                inStream.close ();
            }
            catch ( IOException e )
            {
                e.printStackTrace ();
            }
        }
        return sentences;
    }

    /**
     * Reads files of the other tabs. No phonetics or translations are produced.
     */
    private
    ArrayList loadPlainSentences ()
    {
        ArrayList sentences = new ArrayList ();
        if ( timeStamps != null )
        {
            timeStamps.clear ();
        }
        InputStream isTxt = getResources ().openRawResource ( currentRawResId () );
        if ( isTxt != null )
        {
            InputStreamReader inStream = null;
            try
            {
                inStream = new InputStreamReader ( isTxt, "utf-8" );
            }
            catch ( UnsupportedEncodingException e1 )
            {
                e1.printStackTrace ();
            }
            BufferedReader buffReader = new BufferedReader ( inStream );
            String line = "";
            String realTime = "";
            String tempTime = "";
            String tempSuffix = "";
            try
            {
                while ( (line = buffReader.readLine ()) != null )
                {
                    line = shiftChars ( line );
                    int start = line.indexOf ( "[" );
                    int end = line.indexOf ( "]" );
                    // A line lacking '[' or ']' is kept whole as the sentence with time
                    // "00:00.00", which parseTime turns into -400.
                    if ( start == -1 || end == -1 )
                    {
                        tempSuffix = line;
                        realTime = "00:00.00";
                    }
                    else
                    {
                        // The sentence is everything after the first ']', so any later brackets
                        // stay in the sentence text.
                        tempSuffix = line.substring ( end + 1 );
                        tempTime = line.substring ( start + 1, end );
                        realTime = tempTime;
                    }
                    int timeStamp = parseTime ( realTime );
                    timeStamps.add ( Integer.valueOf ( timeStamp ) );
                    sentences.add ( tempSuffix );
                }
            }
            catch ( IOException e )
            {
                e.printStackTrace ();
            }
            try
            {
                buffReader.close ();
                inStream.close ();
            }
            catch ( IOException e )
            {
                e.printStackTrace ();
            }
        }
        return sentences;
    }

    /**
     * Does nothing when tabIndex is already current. Otherwise it highlights the tab, gives the
     * auto-play flag to the page listener and then moves the pager. setCurrentItem can call the
     * listener's page-selected callback, so the flag is set first.
     */
    public
    void selectTab ( int tabIndex, boolean autoPlay )
    {
        if ( currentTab != tabIndex )
        {
            highlightTab ( tabIndex );
            currentTab = tabIndex;
            pageListener.setAutoPlay ( autoPlay );
            viewPager.setCurrentItem ( currentTab );
        }
    }

    /**
     * Attaches the shared listAdapter and a click listener to one page's list. Whether long clicks
     * are bound depends on currentTab at call time.
     */
    public
    void bindListView ( ListView listView )
    {
        // 添加监听
        listView.setAdapter ( listAdapter );
        listView.setOnItemClickListener ( new PlayerNewItemClickListener ( this ) );
        // Only tab 0 takes long clicks, since only loadSentences fills the phonetics and
        // translations that saveWordAt reads. Other tabs clear the listener explicitly.
        if ( currentTab == 0 )
        {
            listView
                .setOnItemLongClickListener ( new PlayerNewItemLongClickListener ( this ) );
        }
        else
        {
            listView.setOnItemLongClickListener ( null );
        }
    }

    /**
     * Chooses the audio file for the current tab, resets sentenceIndex, loads or switches the
     * player, then starts a background thread running PlayerNewListLoader with this activity and
     * autoPlay.
     */
    public
    void loadUnit ( boolean autoPlay )
    {
        // Example: currentTab 1, termIndex 2 and unitIndex 3 give examCacheDir + "2014b2_3"
        // followed by Constants.emptyString. If no such file exists, the same name with
        // Constants.mp3Extension is used instead.
        String pathTxt = Constants.examCacheDir + unitPrefixes[currentTab] +
                         termIndex + "_" + unitIndex + Constants.emptyString;

        File fTxt = new File ( pathTxt );
        if ( fTxt.exists () )
        {
            audioPath = pathTxt;
        }
        else
        {
            audioPath = Constants.examCacheDir + unitPrefixes[currentTab] +
                        termIndex + "_" + unitIndex + Constants.mp3Extension;
        }

        sentenceIndex = 0;

        if ( firstLoad )
        {
            player.loadFile ( audioPath );
            // Play style 1 turns looping on, and any other value turns it off. Looping is set only
            // on the first load; the switchFile branch below does not set it.
            if ( prefs.getInt ( Constants.playStyleBookKey, 0 ) == 1 )
            {
                player.setLooping ( true );
            }
            else
            {
                player.setLooping ( false );
            }
        }
        else
        {
            player.switchFile ( audioPath );
        }

        firstLoad = false;

        // The loader runs off the UI thread, so this method returns before any text is loaded.
        Thread tFetchTxt = new Thread ( new PlayerNewListLoader ( this,
            autoPlay ) );

        tFetchTxt.start ();
    }

    /**
     * Moves one tab to the right and stops at tab 3, taking the same steps as selectTab.
     */
    public
    void nextTab ( boolean autoPlay )
    {
        if ( currentTab != 3 )
        {
            currentTab++ ;
            highlightTab ( currentTab );
            pageListener.setAutoPlay ( autoPlay );
            viewPager.setCurrentItem ( currentTab );
        }
    }

    /**
     * Stores the sentence, phonetic and translation at wordPosition as a BookInfo and returns what
     * saveWord returns, or -1 when saveWord throws. Example: termIndex 2 and unitIndex 3 store
     * page count 12, type 3 and path "2014".
     */
    public
    long saveWordAt ( int wordPosition )
    {
        long lResult = -1;

        BookInfo words = new BookInfo ();
        words.setPageCount ( termIndex + 10 );
        words.setType ( unitIndex );
        // The index must exist in texts, phonetics and translations. These reads are outside the
        // try, so a bad index throws. Only the database call is guarded.
        words.setName ( texts.get ( wordPosition ) );
        words.setAuthor ( (String) phonetics.get ( wordPosition ) );
        words.setCover ( (String) translations.get ( wordPosition ) );
        words.setPath ( "2014" );

        try
        {
            lResult = wordDatabase.saveWord ( words );
        }
        catch ( Exception e )
        {
        }

        return lResult;
    }

    /**
     * Resets all four tabs to a transparent background, the normal text colour and a hidden
     * underline, then marks highlightId. highlightId must be 0..3 or the array access throws. Only
     * the visuals change, not currentTab.
     */
    public
    void highlightTab ( int highlightId )
    {
        for ( int i = 0; i < tabViews.length; i++ )
        {
            tabViews[i].setBackgroundColor ( getResources ().getColor (
                R.color.transparent ) );
            tabViews[i].setTextColor ( tabTextColor );
            tabLines[i].setVisibility ( View.INVISIBLE );
        }
        tabViews[highlightId].setBackgroundColor ( tabSelectedBgColor );
        tabViews[highlightId].setTextColor ( tabSelectedTextColor );
        tabLines[highlightId].setVisibility ( View.VISIBLE );
    }

    /**
     * Sets the pause icon and tag, then seeks the player to position, so the next play-button
     * click pauses.
     */
    public
    void seekPlayback ( int position )
    {
        setPauseIcon ();
        player.seekTo ( position );
    }

    /**
     * Sets the play icon and tag before pausing, so the next play-button click resumes.
     */
    public
    void pausePlayback ()
    {
        setPlayIcon ();
        player.pause ();
    }

    /**
     * Sets the pause icon and tag before starting playback.
     */
    public
    void resumePlayback ()
    {
        setPauseIcon ();
        player.play ();
    }

    /**
     * Sets playTag and the play image, using the dark image in night mode; it mirrors
     * setPauseIcon.
     */
    public
    void setPlayIcon ()
    {
        playButton.setTag ( playTag );
        if ( CommonUtils.isNightMode ( this ) )
        {
            playButton.setImageResource ( R.drawable.ic_play_normal_dark );
        }
        else
        {
            playButton.setImageResource ( R.drawable.ic_play_normal );
        }
    }

    /**
     * Reads the font and size preferences into typeface and textSize. Font 0 loads segoeui.ttf and
     * font 1 loads genar.TTF from assets; any other value leaves typeface null. Size defaults to
     * 17.
     */
    public
    void loadTextStyle ()
    {
        int textFont = prefs.getInt ( Constants.textFontKey, 0 );
        if ( textFont == 0 )
        {
            typeface = Typeface.createFromAsset ( getAssets (),
                "font/segoeui.ttf" );
        }
        else if ( textFont == 1 )
        {
            typeface = Typeface.createFromAsset ( getAssets (), "font/genar.TTF" );
        }
        else
        {
            typeface = null;
        }
        textSize = prefs.getInt ( Constants.textSizeKey, 17 );
    }

    /**
     * Returns a new sentence list for the current tab and refills timeStamps in step with it. Tab
     * 0 reads the format with phonetics and translations, and the other tabs read the plain
     * format.
     */
    public
    ArrayList currentSentences ()
    {
        if ( currentTab == 0 )
        {
            return loadSentences ();
        }
        else
        {
            return loadPlainSentences ();
        }
    }

    /**
     * Dispatches by view id. Tab titles select a tab without auto-play and may show the one-time
     * tip. The play button toggles using its tag, settings opens the dialog, and the arrows move
     * one tab. The top-right text opens the new-words page.
     */
    @Override
    public
    void onClick ( View v )
    {
        switch ( v.getId () )
        {
        case R.id.play_books_topmenu_tv01:
            selectTab ( 0, false );
            showControlTipOnce ();
            break;
        case R.id.play_books_topmenu_tv02:
            selectTab ( 1, false );
            showControlTipOnce ();
            break;
        case R.id.play_books_topmenu_tv03:
            selectTab ( 2, false );
            showControlTipOnce ();
            break;
        case R.id.play_books_topmenu_tv04:
            selectTab ( 3, false );
            showControlTipOnce ();
            break;
        case R.id.play_playorpause:
            if ( playButton.getTag ().toString ().equals ( playTag ) )
            {
                resumePlayback ();
            }
            else
            {
                pausePlayback ();
            }
            break;
        case R.id.play_set:
            // playingBeforeSet is true when playback was running (tag pauseTag) before the dialog
            // pauses it.
            if ( playButton.getTag ().toString ().equals ( pauseTag ) )
            {
                playingBeforeSet = true;
            }
            else
            {
                playingBeforeSet = false;
            }
            // The pause comes after the state is recorded, so the flag reflects playback as it was
            // before the dialog.
            pausePlayback ();

            // set dialog
            LayoutInflater inflate = getLayoutInflater ();
            View layout = inflate.inflate ( R.layout.dialog_playset_book, null );
            final Dialog setDialog =
                new Dialog ( context, R.style.commondialog );
            Button setBtnOK = (Button) layout.findViewById ( R.id.playdialog_ok );
            Button setBtnCancel =
                (Button) layout.findViewById ( R.id.playdialog_cancel );

            View dlgContentView = layout.findViewById ( R.id.dialog_content_layout );
            if ( CommonUtils.isNightMode ( this ) )
            {
                dlgContentView.setBackgroundResource ( R.drawable.playsetdialog_shape_dark );
            }
            else
            {
                dlgContentView.setBackgroundResource ( R.drawable.playsetdialog_shape );
            }
            // 文本字体追求相关
            int textFont = prefs.getInt ( Constants.textFontKey, 0 );
            RadioButton selButton;
            // Fonts 0 and 1 check the first two buttons, and any other value checks the third,
            // matching loadTextStyle where other values give a null typeface.
            if ( textFont == 0 )
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_font01 );
            }
            else if ( textFont == 1 )
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_font02 );
            }
            else
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_font03 );
            }
            selButton.setChecked ( true );

            // 文本大小追求相关
            int textSize = prefs.getInt ( Constants.textSizeKey, 17 );
            // Sizes 15, 17 and 19 map to the first three buttons, and any other stored size checks
            // the fourth. The default 17 matches the one in loadTextStyle.
            if ( textSize == 15 )
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_size01 );
            }
            else if ( textSize == 17 )
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_size02 );
            }
            else if ( textSize == 19 )
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_size03 );
            }
            else
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_size04 );
            }
            selButton.setChecked ( true );

            // 播放追求相关
            int playStyle = prefs.getInt ( Constants.playStyleBookKey, 0 );
            // Style 1 is the value loadUnit reads to turn looping on.
            if ( playStyle == 0 )
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_playstyle01 );
            }
            else if ( playStyle == 1 )
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_playstyle02 );
            }
            else
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_playstyle03 );
            }
            selButton.setChecked ( true );

            // 定时关闭时长
            int playTime = prefs.getInt ( "play_time", -1 );
            // Read under the literal key "play_time". The default -1 checks the first button, 20
            // and 40 check the next two, and any other value checks the fourth.
            if ( playTime == -1 )
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_time01 );
            }
            else if ( playTime == 20 )
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_time02 );
            }
            else if ( playTime == 40 )
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_time03 );
            }
            else
            {
                selButton =
                    (RadioButton) layout.findViewById ( R.id.playdialog_time04 );
            }
            selButton.setChecked ( true );

            // 确定点击处理
            setBtnOK.setOnClickListener ( new PlayerNewDialogConfirmListener ( this,
                layout, setDialog ) );
            // The confirm listener gets this activity, the inflated layout and the dialog; the
            // cancel listener gets this activity and the dialog.
            setBtnCancel.setOnClickListener ( new PlayerNewDialogCancelListener ( this,
                setDialog ) );

            setDialog.setContentView ( layout );
            setDialog.show ();

            break;
        case R.id.play_to_next:
            nextTab ( false );
            break;
        case R.id.play_to_pre:
            // Moves one tab to the left, stops at tab 0, and turns auto-play off.
            if ( currentTab != 0 )
            {
                currentTab-- ;
                highlightTab ( currentTab );
                pageListener.setAutoPlay ( false );
                viewPager.setCurrentItem ( currentTab );
            }
            break;
        case R.id.topbar_right_tv:
            // Playback is paused before the new-words page opens.
            pausePlayback ();

            Bundle pdBundle = new Bundle ();
            // Sends termIndex + 10 under the term key, the same offset saveWordAt stores.
            pdBundle.putInt ( Constants.termIndexExtra, termIndex + 10 );
            pdBundle.putInt ( Constants.unitIndexExtra, unitIndex );
            pdBundle.putString ( Constants.unitNameExtra, unitName );
            startPage ( pdBundle, NewWordsActivity.class );

            break;
        default:
            break;
        }
    }

    @Override
    protected
    void onCreate ( Bundle savedInstanceState )
    {
        // Order matters here. The lists are created before loadUnit, because loadSentences reads
        // phonetics.size(). The player, pager, listView and text style are all set up before the
        // loadUnit call at the end.
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_play_books );

        Log.v ( "info", "play activity create" );

        // 屏幕始终打开
        getWindow ().setFlags ( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        // 增加来电状态监听
        TelephonyManager manager =
            (TelephonyManager) getSystemService ( Service.TELEPHONY_SERVICE );
        phoneStateListener = new PlayerNewPhoneStateListener ( this );
        // The listener is registered for call-state changes here and unregistered in onDestroy.
        manager.listen ( phoneStateListener,
            PhoneStateListener.LISTEN_CALL_STATE );

        // 单词数据库初始化
        wordDatabase = new WordDatabase ();
        wordDatabase.openDatabase ( this );

        Intent intent = getIntent ();
        Bundle bundle = intent.getExtras ();
        // The extras must be present; a missing bundle throws here. The term extra becomes
        // termIndex, the unit extra becomes unitIndex.
        termIndex = bundle.getInt ( Constants.termIndexExtra );
        unitIndex = bundle.getInt ( Constants.unitIndexExtra );
        unitName = bundle.getString ( Constants.unitNameExtra );

        timeStamps = new ArrayList ();
        texts = new ArrayList ();
        translations = new ArrayList ();
        phonetics = new ArrayList ();

        tabView1 = (TextView) findViewById ( R.id.play_books_topmenu_tv01 );
        tabView2 = (TextView) findViewById ( R.id.play_books_topmenu_tv02 );
        tabView3 = (TextView) findViewById ( R.id.play_books_topmenu_tv03 );
        tabView4 = (TextView) findViewById ( R.id.play_books_topmenu_tv04 );

        tabLine1 = (ImageView) findViewById ( R.id.play_books_topmenu_line01 );
        tabLine2 = (ImageView) findViewById ( R.id.play_books_topmenu_line02 );
        tabLine3 = (ImageView) findViewById ( R.id.play_books_topmenu_line03 );
        tabLine4 = (ImageView) findViewById ( R.id.play_books_topmenu_line04 );

        tabLines[0] = tabLine1;
        tabLines[1] = tabLine2;
        tabLines[2] = tabLine3;
        tabLines[3] = tabLine4;

        tabViews[0] = tabView1;
        tabViews[1] = tabView2;
        tabViews[2] = tabView3;
        tabViews[3] = tabView4;

        String[] titles;
        // Terms 0..3 use one set of tab labels and higher terms use another; only the labels
        // differ.
        if ( termIndex < 4 )
        {
            titles = new String[] { "单词", "课文", "课文B", "课文C" };
        }
        else
        {
            titles = new String[] { "单词", "课文", "歌曲", "表达" };
        }
        // Every tab title also gets this activity as its click listener.
        for ( int i = 0; i < titles.length; i++ )
        {
            tabViews[i].setText ( titles[i] );
            tabViews[i].setOnClickListener ( this );
        }
        currentTab = 0;

        seekBar = (MyPlaySeekbar) findViewById ( R.id.play_books_seekbar );

        listAdapter = new PlayerNewListAdapter ( this );

        playButton = (ImageButton) findViewById ( R.id.play_playorpause );
        settingsButton = (ImageButton) findViewById ( R.id.play_set );
        topRightText = (TextView) findViewById ( R.id.topbar_right_tv );
        topRightText.setVisibility ( View.VISIBLE );
        // This underlined label opens the new-words page through onClick.
        topRightText.setText ( Html.fromHtml ( "<u>生 词</u>" ) );

        // 判断是否为"夜间模式"
        isDarkMode = CommonUtils.isNightMode ( this );

        // 获取相关背景
        View bgLayout = findViewById ( R.id.play_layout );
        View topLayout = findViewById ( R.id.play_books_topmenu_layout );
        View bottomLayout = findViewById ( R.id.play_bottombar_layout );
        // Night mode picks the dark line bitmap, text colours and backgrounds, and the day branch
        // picks the light ones. highlightTab(0), called below, uses the tab colours set here.
        if ( isDarkMode )
        {
            Bitmap bitmap =
                BitmapFactory.decodeResource ( getResources (), R.drawable.line_dark );
            lineBackground = new BitmapDrawable ( bitmap );

            normalTextColor =
                getResources ().getColor ( R.color.dark_normal_text_color );
            selectTextColor =
                getResources ().getColor ( R.color.dark_select_text_color );

            bgLayout.setBackgroundColor ( getResources ().getColor ( R.color.dark_bg_color ) );
            topLayout.setBackgroundColor ( getResources ().getColor ( R.color.dark_tab_normal_bg_color ) );
            bottomLayout.setBackgroundColor ( getResources ().getColor ( R.color.dark_tab_normal_bg_color ) );

            tabTextColor =
                getResources ().getColor ( R.color.dark_normal_text_color );
            tabSelectedTextColor =
                getResources ().getColor ( R.color.dark_select_text_color );
            tabSelectedBgColor =
                getResources ().getColor ( R.color.dark_bg_color );
            // 夜间模式下换个色
            settingsButton.setImageResource ( R.drawable.ic_set_normal_dark );
        }
        else
        {
            Bitmap bitmap =
                BitmapFactory.decodeResource ( getResources (), R.drawable.bg_line );
            lineBackground = new BitmapDrawable ( bitmap );

            normalTextColor =
                getResources ().getColor ( R.color.common_txt_color );
            selectTextColor = getResources ().getColor ( R.color.textgreen );

            bgLayout.setBackgroundColor ( getResources ().getColor ( R.color.commonbg_color ) );
            topLayout.setBackgroundColor ( getResources ().getColor ( R.color.white ) );
            bottomLayout.setBackgroundColor ( getResources ().getColor ( R.color.bottom_play_color ) );

            tabTextColor =
                getResources ().getColor ( R.color.common_txt_color );
            tabSelectedTextColor =
                getResources ().getColor ( R.color.black );
            tabSelectedBgColor = getResources ().getColor ( R.color.commonbg_color );

            settingsButton.setImageResource ( R.drawable.ic_set_normal );

        }

        // 初始化媒体播放控制模块
        player = new AudioPlayer ( this, handler );
        // Set again so the first loadUnit uses loadFile rather than switchFile.
        firstLoad = true;
        highlightTab ( 0 );

        LayoutInflater mInflater = getLayoutInflater ();
        View lv1 = mInflater.inflate ( R.layout.viewpager_lv, null );
        View lv2 = mInflater.inflate ( R.layout.viewpager_lv, null );
        View lv3 = mInflater.inflate ( R.layout.viewpager_lv, null );
        View lv4 = mInflater.inflate ( R.layout.viewpager_lv, null );

        pageViews = new ArrayList ();
        pageViews.add ( lv1 );
        pageViews.add ( lv2 );
        pageViews.add ( lv3 );
        pageViews.add ( lv4 );

        pagerAdapter = new PlayerNewPagerAdapter ( this );
        pageListener = new PlayerNewPageChangeListener ( this );
        // The first page is shown without auto-play.
        pageListener.setAutoPlay ( false );

        viewPager = (ViewPager) findViewById ( R.id.play_viewpager );
        viewPager.setAdapter ( pagerAdapter );
        viewPager.setCurrentItem ( 0 );
        // setCurrentItem(0) runs before the listener is attached, so it does not trigger the
        // page-change callback.
        viewPager.setOnPageChangeListener ( pageListener );

        // Starts in the paused state, with playTag on the button.
        setPlayIcon ();
        setupTopBar ( unitName );
        playButton.setOnClickListener ( this );
        settingsButton.setOnClickListener ( this );
        topRightText.setOnClickListener ( this );

        loadTextStyle ();

        View firstView = (View) pageViews.get ( 0 );
        // listView starts as the list on page 0, the current tab.
        listView = (ListView) firstView.findViewById ( R.id.play_listview_item );

        // Loads tab 0 of the unit without auto-play.
        loadUnit ( false );
    }

    @Override
    protected
    void onDestroy ()
    {
        ( (TelephonyManager) getSystemService ( Service.TELEPHONY_SERVICE ) ).listen (
            phoneStateListener, PhoneStateListener.LISTEN_NONE );

        // Unregisters the phone listener by passing LISTEN_NONE, then releases the player before
        // the base class finishes destroying the activity.
        if ( player != null )
        {
            player.release ();
        }

        super.onDestroy ();
    }

    @Override
    public
    void onPause ()
    {
        // Only calls the base class; neither onPause nor onResume touches the player.
        super.onPause ();
    }

    @Override
    protected
    void onResume ()
    {
        super.onResume ();
    }

}
