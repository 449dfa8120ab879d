/*
 * Opens grammar and review books from the third bottom tab and checks that a tapped unit loads its
 * bundled HTML into the explain page's WebView. The page helper does the steps for one tile and
 * row and returns the loaded markup, so the test only asserts on headings. The helper asserts
 * along the way that the list size matches the tile's string array and that the explain title
 * matches the unit's title.
 */
package com.dormerel.pephelp.upexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.zong.ExplainActivity;
import com.dormerel.pephelp.zong.ZongSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpExamUnitActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/**
	 * The array id is computed as upexam_units00 + tile - 3, so tile 3 uses upexam_units00 and
	 * tile 7 uses the id four above it; the arithmetic only holds if those array ids are
	 * consecutive.
	 */
	private static String page(HomeGroupActivity home, int tile, int row) throws Exception {
		UpExamUnitActivity units = ZongSteps.openTile(home, R.id.bottom_bar_layout3, "upexam", tile,
				UpExamUnitActivity.class);
		AbsListView list = ZongSteps.listOf(units);
		assertEquals(units.getResources().getStringArray(R.array.upexam_units00 + tile - 3).length,
				list.getAdapter().getCount());
		ZongSteps.tapRow(list, row);
		ExplainActivity explain = TestApp.next(units, ExplainActivity.class);
		assertEquals(units.unitTitles[row], ((TextView) explain.findViewById(R.id.topbar_text)).getText().toString());
		WebView web = (WebView) explain.findViewById(R.id.explain_webview);
		// Robolectric's WebView shadow records the last loadDataWithBaseURL call, so waiting until
		// it is non-null waits for the page to be handed over; its data field is the HTML string.
		TestApp.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Grammar book 1 and the review book: the unit list, a tapped unit shows its bundled page. */
	@Test
	public void grammarAndReviewUnitsShowTheirPages() throws Exception {
		HomeGroupActivity home = TestApp.launch();
		String grammar = page(home, 3, 1);
		assertTrue(grammar, grammar.contains("<h3>语法 1-2</h3>\n"));
		String review = page(home, 7, 3);
		assertTrue(review, review.contains("<h3>总复习 4</h3>"));
	}
}
