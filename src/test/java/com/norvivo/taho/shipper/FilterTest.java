/*
 * Opens the single-choice filter screen for the gender type from a bare caller activity and checks
 * its rows before and after a pick. The selection is held statically by
 * FilterSingleChoiceActivity, so the test clears it first and then expects the pick to show as
 * ticked when the screen is opened again.
 */
package com.norvivo.taho.shipper;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvivo.taho.shipper.activity.FilterSingleChoiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterTest extends Host {

    /** The gender list, nothing ticked at first, the pick returned with RESULT_OK and ticked next time. */
    @Test
    public void singleChoice() throws Exception {
        // The selection is static, so a pick left by an earlier test would show as ticked on the
        // first open.
        FilterSingleChoiceActivity.setSelected(null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("Nam Nữ ", rows(pick(caller)));
        Activity f = pick(caller);
        ((RecyclerView) f.findViewById(R.id.rv)).getChildAt(1).performClick();
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        assertEquals("0", FilterSingleChoiceActivity.getSelected().getValue());
        assertEquals("Nam Nữ+ ", rows(pick(caller)));
    }

    private Activity pick(Activity caller) throws Exception {
        FilterSingleChoiceActivity.startFilterActivity(caller, 7, FilterSingleChoiceActivity.TYPE_GENDER);
        return startNext(caller);
    }

    /**
     * Each row adds its title, then "+ " if its check mark is visible or " " if not. Two unticked
     * rows give "Nam Nữ ", and ticking the second gives "Nam Nữ+ ".
     */
    private static String rows(Activity f) {
        RecyclerView rv = f.findViewById(R.id.rv);
        String s = "";
        for (int i = 0; i < rv.getChildCount(); i++)
            s += ((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText()
                    + (rv.getChildAt(i).findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE ? "+ " : " ");
        return s;
    }
}
