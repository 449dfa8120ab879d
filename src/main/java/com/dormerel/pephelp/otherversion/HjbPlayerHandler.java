/*
 * Drives the player screen of HjbPlayerBooksActivity from messages. Message 8 reloads the font.
 * Message 100 finishes loading the text and timestamps, then starts playback or shows the play
 * icon. Message 200 swaps the text list, and 1000 moves the seek bar and the highlighted line with
 * the playback position. Message 1001 handles the end of a pass by timer or play style, and 1002
 * plays again. Every case changes shared activity fields such as timeList, textList, progress,
 * playedTime and currentTab.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

import java.util.ArrayList;

/**
 * Applies player events to the activity's views on the handler's thread.
 */
final class HjbPlayerHandler extends Handler
{
    final HjbPlayerBooksActivity activity;

    HjbPlayerHandler(HjbPlayerBooksActivity context)
    {
    	activity = context;
    }

    public final void handleMessage(Message msg)
    {
        // The key is read for every message, but only case 1001 uses it to look up the play style.
        String prefsKey = Constants.playStyleBookKey;
        switch (msg.what)
        {
        	  case 8:
        		
                // The font is loaded before notifyDataSetChanged, so the redraw uses it.
                activity.loadFont();
                activity.listAdapter.notifyDataSetChanged();
                break;
            case 100:
            	
            	activity.dismissLoading();
              // The key defaults to true, so the tip shows on the first open. The false written
              // right after it stops the tip from showing again. commit writes synchronously.
              if (activity.prefs.getBoolean(Constants.firstOpenPlayBookKey, true))
                  {
            	    activity.showAlert(activity.getResources().getString(R.string.playtip_books));
                    activity.prefs.edit().putBoolean(Constants.firstOpenPlayBookKey, false).commit();
                  }
                

                // Message 100 means the text data is ready. The seek bar's maximum is the last
                // timestamp, and it is set only when timestamps exist.
                HjbPlayerBooksActivity.placeholder();
                
                // With an empty timeList, the seek bar keeps its previous max and progress.
                if (activity.timeList.size() > 0)
                {
                	// The last timestamp becomes the max. For example, timestamps 0, 2500 and 9000
                	// give a max of 9000.
                	activity.seekBar.setMax((Integer) activity.timeList.get(activity.timeList.size() - 1));
                	activity.seekBar.setProgress(0);
                }
                
               
                Bundle bundle = msg.getData();
                // The bundle's "autoplay" flag decides between starting playback and showing the
                // play icon.
                activity.textList = bundle.getStringArrayList("datalist");
                // A missing "autoplay" key reads as false, so the play icon is shown instead of
                // starting playback.
                activity.autoPlay = bundle.getBoolean("autoplay");
                activity.playListView.setDivider(activity.lineDrawable);
                activity.playListView.setDividerHeight(1);
                activity.setupList(activity.playListView);

                // The adapter is notified after setupList, so the new textList is drawn.
                activity.listAdapter.notifyDataSetChanged();

                if (activity.autoPlay) {
                	activity.playAudio();
                }else {
                	activity.showPlayIcon();
                }
                
                break;
            case 200:
                // Message 200 replaces the text list with the ArrayList in obj; a null obj leaves
                // the list cleared.
                if (activity.textList.size() > 0)
                {
                	activity.textList.clear();
                }

                if (msg.obj != null)
                {
                	// obj must be an ArrayList, or the cast throws ClassCastException.
                	activity.textList = (ArrayList)msg.obj;
                }

                activity.listAdapter.notifyDataSetChanged();
                break;
            case 1000:
                
        		// Message 1000 carries the playback position in ms. A line is highlighted when its
        		// start time is 0 to 1000 ms behind it; for example, position 5400 against 5000
        		// gives offset 400.
        		int position = (Integer)msg.obj;
        		// The seek bar follows the position even when no line matches.
        		activity.seekBar.setProgress(position);
        		
        		// Every timestamp is checked. If two fall within the same 1000 ms window, the
        		// later index wins, and the adapter is notified for each match.
        		for (int i = 0; i < activity.timeList.size(); i++)
                {
        			int prev = (Integer) activity.timeList.get(i);
        			int offset = position - prev;
                    if (offset >= 0 && offset <= 1000)
                    {
                        activity.progress = i;
                        activity.listAdapter.notifyDataSetChanged();
                        if (activity.progress == 0)
                        {
                        	// Progress 0 jumps the list back to the top row.
                        	activity.playListView.setSelection(0);
                        }
                        if (activity.playListView != null)
                        {
                            // When the highlighted line reaches the last visible row, the list
                            // scrolls 3 rows ahead.
                            if (activity.progress == activity.playListView.getLastVisiblePosition() && activity.playListView != null)
                            {
                            	// Example: with rows 0 to 7 visible and progress 7, the list
                            	// scrolls toward row 10.
                            	activity.playListView.smoothScrollToPosition(activity.progress+3);
                            }
                        }
                    }
                }
        		
                break;
            case 1001:
            	
            	// Message 1001 means a pass ended. play_time is in minutes, and each pass adds its
            	// last timestamp plus 10000 ms. With 30 minutes, playback stops once the total
            	// reaches 1800000 ms; this check needs more than 2 timestamps.
            	int playTime = activity.prefs.getInt("play_time", -1);
                if (activity.timeList.size() > 2 && playTime != -1) {
                	activity.playedTime = activity.playedTime + ((Integer) activity.timeList.get(activity.timeList.size() - 1) + 10000);
					// Example: a timeList ending at 170000 adds 180000 per pass, so a 30-minute
					// timer trips after 10 passes.
					if (activity.playedTime >= playTime * 60 * 1000) {
						activity.showPlayIcon();
						activity.showToast("定时停止");
						// playedTime is cleared so the next timer starts from zero. The return
						// skips the play-style handling below.
						activity.playedTime = 0;
						return;
					}
				}
                
                // Style 0 stops; style 1 restarts via message 1002 after 300 ms. Any other style
                // advances tabs while currentTab is below 3, then wraps to tab 0.
                int playStyle = activity.prefs.getInt(prefsKey, 0);
                if (playStyle == 0)
                {
                	activity.showPlayIcon();
                }
                else if (playStyle == 1)
                {
                	activity.playListView.setSelection(0);
                	activity.showToast("重新开始循环播放");
                	// The restart goes through the handler's queue, so playAudio runs after any
                	// messages already pending.
                	activity.handler.sendEmptyMessageDelayed(1002, 300);
                }
                else if(activity.currentTab < 3)
                {
                	activity.nextTab(true);
                }
                else
                {
                	// A currentTab of 3 or more is treated as past the last tab and wraps to tab
                	// 0.
                	activity.selectTab(0,true);
                }

                break;
            case 1002:
            	// This only calls playAudio. The list was already moved to row 0 in case 1001.
            	activity.playAudio();
            	break;
            default:
                break;
        }
    }
}
