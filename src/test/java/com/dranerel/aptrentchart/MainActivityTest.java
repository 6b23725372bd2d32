/*
 * Checks under Robolectric that MainActivity's select button starts SelaptActivity for a result,
 * and that the started activity fills its sido spinner from the bundled region database with a
 * prompt entry first.
 */
package com.dranerel.aptrentchart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonOpensSelaptActivityWithTheDatabasesSido() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_select).performClick();

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelaptActivity.class.getName(), started.intent.getComponent().getClassName());

        SelaptActivity selapt = Robolectric.buildActivity(SelaptActivity.class, started.intent).setup().get();
        Spinner sido = selapt.findViewById(R.id.spinner1);
        // Four entries are expected: the prompt plus three sido rows in Code order, the last being
        // 세종특별자치시.
        assertEquals(4, sido.getAdapter().getCount());
        assertEquals(selapt.getString(R.string.prompt1), sido.getAdapter().getItem(0));
        assertEquals("서울특별시", sido.getAdapter().getItem(1));
        assertEquals("세종특별자치시", sido.getAdapter().getItem(3));
    }
}
