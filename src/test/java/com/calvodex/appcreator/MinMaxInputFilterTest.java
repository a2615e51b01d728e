package com.calvodex.appcreator;

import android.text.SpannedString;

import com.zoho.creator.ui.report.base.MinMaxInputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The range filter judges the text as it is after the edit, wherever the edit is made. */
@RunWith(RobolectricTestRunner.class)
public class MinMaxInputFilterTest {

    @Test
    public void editIsJudgedWhereItIsMade() {
        MinMaxInputFilter ints = new MinMaxInputFilter(1, 20);
        // "1" typed before "5" gives 15 (kept), after it 51 (dropped); "7" over "20" gives 7.
        assertNull(ints.filter("1", 0, 1, new SpannedString("5"), 0, 0));
        assertEquals("", ints.filter("1", 0, 1, new SpannedString("5"), 1, 1));
        assertNull(ints.filter("7", 0, 1, new SpannedString("20"), 0, 2));
        assertEquals("", ints.filter("x", 0, 1, new SpannedString("5"), 1, 1));

        MinMaxInputFilter floats = new MinMaxInputFilter(0.5f, 2.5f);
        assertNull(floats.filter("5", 0, 1, new SpannedString("1."), 2, 2));
        assertEquals("", floats.filter("5", 0, 1, new SpannedString("1."), 0, 0));
    }
}
