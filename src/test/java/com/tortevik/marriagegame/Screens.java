/*
 * Test helpers that drive the marriage screens as a user would. setup fills the setup screen and
 * presses Next, and calculator builds the calculator from the intent that press started. playRound
 * and saveRound then enter, calculate and confirm one round. The remaining helpers type into
 * fields, read texts, dialogs and log cells, and dispatch menu items. Dialog reads go through
 * Robolectric's latest-dialog record, so they see whichever dialog was shown last in the test.
 */
package com.tortevik.marriagegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the screens for the tests the way a user does: typing, clicking, menu items and dialogs.
 */
public class Screens {
    /**
     * Indexed by player count minus two, so index 0 selects two players.
     */
    private static final int[] COUNTS = {R.id.radioNum2, R.id.radioNum3, R.id.radioNum4, R.id.radioNum5, R.id.radioNum6};
    private static final int[] NAMES = {R.id.txtPlayerName1, R.id.txtPlayerName2, R.id.txtPlayerName3,
            R.id.txtPlayerName4, R.id.txtPlayerName5, R.id.txtPlayerName6};

    /**
     * Fills marriage setup with the names, rate 2, seen 3 and unseen 10 and presses Next.
     */
    public static MarriageMainActivity setup(String... names) {
        MarriageMainActivity setup = Robolectric.setupActivity(MarriageMainActivity.class);
        // The count is chosen before any typing. Fewer than two names, or more than six, falls
        // outside COUNTS or NAMES and throws.
        setup.findViewById(COUNTS[names.length - 2]).performClick();
        for (int i = 0; i < names.length; i++) {
            type(setup, NAMES[i], names[i]);
        }
        type(setup, R.id.txtRate, "2");
        type(setup, R.id.txtSeen, "3");
        type(setup, R.id.txtUnseen, "10");
        setup.findViewById(R.id.buttonNext).performClick();
        return setup;
    }

    /** Opens the calculator that marriage setup starts for the names. */
    public static ActivityController<MarriageCalculatorActivity> calculator(String... names) {
        // setup() runs the calculator through create, start and resume.
        return Robolectric.buildActivity(MarriageCalculatorActivity.class, shadowOf(setup(names)).getNextStartedActivity()).setup();
    }

    /**
     * Player 1 wins with maal 5, player 2 is seen with maal 2, player 3 stays unseen; at rate 2 that
     * gives 42, -8 and -34.
     */
    public static void playRound(Activity calc) {
        calc.findViewById(R.id.winner1).performClick();
        calc.findViewById(R.id.chkSeen2).performClick();
        type(calc, R.id.txtMaal1, "5");
        type(calc, R.id.txtMaal2, "2");
        calc.findViewById(R.id.buttonCalc).performClick();
    }

    public static void saveRound(Activity calc) {
        calc.findViewById(R.id.btnSaveGame).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirm click posted to the main looper, so the save is finished
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The texts of one log table row's cells. */
    public static List<String> cells(TableLayout log, int row) {
        List<String> texts = new ArrayList<>();
        TableRow r = (TableRow) log.getChildAt(row);
        for (int i = 0; i < r.getChildCount(); i++) {
            // Every cell must be a TextView, or the cast throws.
            texts.add(((TextView) r.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Chooses an item of the screen's menu_action_bar. */
    public static void clickMenu(Activity screen, int id) {
        RoboMenu menu = new RoboMenu(screen);
        // The screen's real menu is inflated into a RoboMenu, and the item is passed straight to
        // onOptionsItemSelected. An id missing from the menu gives a null item.
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(id));
    }
}
