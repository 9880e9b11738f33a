/*
 * Checks that ClauseActivity shows its title and the clause_text string, and that its back text
 * finishes it; tearDown resets the singletons.
 */
package com.activity.repair;

import com.eltaza.AppTestSupport;
import com.eltaza.wrm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The repair terms, Back closes them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClauseActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void clauseShowsTermsAndBackCloses() {
        ClauseActivity activity = Robolectric.buildActivity(ClauseActivity.class).setup().get();
        // screenText gathers the text of visible text views only, so hidden text cannot satisfy
        // the checks.
        String screen = AppTestSupport.screenText(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains("维保条款"));
        assertTrue(screen, screen.contains(activity.getString(R.string.clause_text)));
        activity.findViewById(R.id.activity_clause_textview_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
