/*
 * Checks the phonetics path: a unit list of six units, the player's list with a tip row above the
 * unit's items, and one clip per tapped item. A create listener records every ShadowMediaPlayer
 * the app makes. This lets the test read the most recently created player's source and state
 * without reaching into the activity.
 */
package com.dormerel.pephelp.zong;

import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class YinbiaoPlayerActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
	}

	@After
	public void tearDown() throws Exception {
		// The create listener is static on ShadowMediaPlayer, so it is cleared here to keep later
		// tests from adding to this test's list.
		ShadowMediaPlayer.setCreateListener(null);
		TestApp.stop();
	}

	/** Phonetics: the unit list, a unit's items under its tip, a tapped item plays its own clip. */
	@Test
	public void phoneticsUnitItemsPlayTheirClips() throws Exception {
		List<ShadowMediaPlayer> created = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> created.add(shadow));
		HomeGroupActivity home = ZongSteps.start(0);
		YinbiaoUnitActivity units = ZongSteps.openTile(home, R.id.bottom_bar_layout2, "zong", 0,
				YinbiaoUnitActivity.class);
		AbsListView list = ZongSteps.listOf(units);
		// Expects six phonetics units; row 1 opens the second unit, whose title is 第2单元 双元音.
		assertEquals(6, list.getAdapter().getCount());
		ZongSteps.tapRow(list, 1);
		YinbiaoPlayerActivity player = TestApp.next(units, YinbiaoPlayerActivity.class);
		assertEquals("第2单元 双元音", ((TextView) player.findViewById(R.id.topbar_text)).getText().toString());
		AbsListView items = (AbsListView) player.findViewById(R.id.play_yinbiao_listview);
		assertEquals("本单元学习双元音，点击下方音标收听发音。",
				((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.play_yinbiao_tv_toptip))
						.getText().toString());
		// Position 0 is the tip row, so the count is the unit's item array length plus one, and
		// item rows start at position 1.
		assertEquals(player.getResources().getStringArray(R.array.yinbiao_items01).length + 1,
				items.getAdapter().getCount());

		// Tapping position 2 starts a new player on yb01_02; a later tap on position 4 creates
		// another player for yb01_04 and leaves the earlier one in END.
		ZongSteps.tapRow(items, 2);
		ShadowMediaPlayer clip = created.get(created.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, clip.getState());
		assertEquals(R.raw.yb01_02, clip.getSourceResId());
		ZongSteps.tapRow(items, 4);
		assertEquals(R.raw.yb01_04, created.get(created.size() - 1).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.END, clip.getState());
	}
}
