/*
 * Robolectric tests for the Call Break entry screen, which takes four player names and rates 2 to
 * 4 and, on Next, starts MarriageCalculatorActivity. fill builds a fresh entry screen, types the
 * inputs and presses Next. Each test then either builds the calculator from the started intent or
 * checks the field errors and the dialog.
 */
package com.tortevik.callbreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.tortevik.marriagegame.MarriageCalculatorActivity;
import com.tortevik.marriagegame.R;
import com.tortevik.marriagegame.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallBreakMainActivityTest {

    /**
     * Only player 2's name and rates 2 to 4 vary between calls; the other three names are always
     * Ann, Cy and Dee.
     */
    private static CallBreakMainActivity fill(String name2, String rate2, String rate3, String rate4) {
        CallBreakMainActivity entry = Robolectric.setupActivity(CallBreakMainActivity.class);
        Screens.type(entry, R.id.txtPlayerName1, "Ann");
        Screens.type(entry, R.id.txtPlayerName2, name2);
        Screens.type(entry, R.id.txtPlayerName3, "Cy");
        Screens.type(entry, R.id.txtPlayerName4, "Dee");
        Screens.type(entry, R.id.txtRate2, rate2);
        Screens.type(entry, R.id.txtRate3, rate3);
        Screens.type(entry, R.id.txtRate4, rate4);
        entry.findViewById(R.id.buttonNext).performClick();
        return entry;
    }

    @Test
    public void goodInputOpensTheCalculatorWithFourPlayers() {
        CallBreakMainActivity entry = fill("Bob", "1", "2", "2");
        MarriageCalculatorActivity calc = Robolectric.buildActivity(MarriageCalculatorActivity.class,
                shadowOf(entry).getNextStartedActivity()).setup().get();
        assertEquals("Dee", Screens.text(calc, R.id.lblPlayer4));
        // With four players the fifth column stays hidden.
        assertEquals(View.GONE, calc.findViewById(R.id.lblPlayer5).getVisibility());
    }

    @Test
    public void badInputIsMarkedAndNothingStarts() {
        CallBreakMainActivity entry = fill("", "3", "x", "4");
        assertEquals("Cannot be empty.", ((EditText) entry.findViewById(R.id.txtPlayerName2)).getError().toString());
        assertEquals("Must be a whole number", ((EditText) entry.findViewById(R.id.txtRate3)).getError().toString());
        // The rate dialog appears together with the field errors, so one press reports all of
        // them.
        assertEquals("Rate must be greater than 0.", Screens.dialogMessage());
        assertNull(shadowOf(entry).getNextStartedActivity());

        // Rates 3, 2, 4 are refused with the same message even though each one is positive, while
        // 1, 2, 2 passes in the test above.
        entry = fill("Bob", "3", "2", "4");
        assertEquals("Rate must be greater than 0.", Screens.dialogMessage());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
