/*
 * Robolectric tests for the marriage setup screen. The player-count radios show that many name
 * fields. Next validates the names and numbers, then starts the calculator with the names, rate,
 * seen point and unseen point as extras. The keyboard's Next action checks a name as the user
 * leaves its field.
 */
package com.tortevik.marriagegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MarriageMainActivityTest {

    @Test
    public void playerCountShowsFieldsAndNextOpensCalculator() {
        // A fresh screen shows four name fields, so four is the default count.
        MarriageMainActivity fresh = Robolectric.setupActivity(MarriageMainActivity.class);
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.txtPlayerName4).getVisibility());
        assertEquals(View.GONE, fresh.findViewById(R.id.txtPlayerName5).getVisibility());

        // Screens.setup picks three players, fills rate 2, seen 3 and unseen 10, and presses Next.
        MarriageMainActivity setup = Screens.setup(" Ann ", "Bob", "Cy");
        assertEquals(View.GONE, setup.findViewById(R.id.txtPlayerName4).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.m_lbl4).getVisibility());
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(MarriageCalculatorActivity.class.getName(), started.getComponent().getClassName());
        // Spaces around a name are trimmed before it is passed on.
        assertArrayEquals(new String[]{"Ann", "Bob", "Cy"}, started.getStringArrayExtra("playerNames"));
        assertEquals(2, started.getIntExtra("pointRate", 0));
        assertEquals(3, started.getIntExtra("seenPoint", 0));
        assertEquals(10, started.getIntExtra("unseenPoint", 0));
    }

    @Test
    public void emptyNameIsMarkedAndBadNumberShowsDialog() {
        MarriageMainActivity setup = Screens.setup("Ann", "");
        assertEquals("Cannot be empty.", ((EditText) setup.findViewById(R.id.txtPlayerName2)).getError().toString());
        // An empty name is marked on its own field, and no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Screens.type(setup, R.id.txtPlayerName2, "Bob");
        // A decimal rate is refused with a dialog because rate and points must be whole numbers.
        Screens.type(setup, R.id.txtRate, "2.5");
        setup.findViewById(R.id.buttonNext).performClick();
        assertEquals("Invalid inputs", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Rate/Points must be whole numbers.\n", Screens.dialogMessage());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    @Test
    public void keyboardNextMarksAnEmptyName() {
        MarriageMainActivity setup = Robolectric.setupActivity(MarriageMainActivity.class);
        setup.findViewById(R.id.radioNum6).performClick();
        EditText sixth = setup.findViewById(R.id.txtPlayerName6);
        sixth.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // This message has no final period, unlike the one the Next button's check shows.
        assertEquals("Cannot be empty", sixth.getError().toString());

        EditText first = setup.findViewById(R.id.txtPlayerName1);
        first.setText("Ann");
        first.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // A filled name gets no error.
        assertNull(first.getError());
    }
}
