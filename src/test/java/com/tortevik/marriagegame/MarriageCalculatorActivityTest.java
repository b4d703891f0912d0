/*
 * Robolectric tests for the marriage calculator screen, each started through Screens from a filled
 * setup screen. They cover the fresh session id and name labels, input errors, saving a round into
 * the database and the log table, ignoring a round, the screenshot and email shares, and keeping
 * inputs across pause and recreate. afterOneSavedRound is the common starting point: three players
 * with one round calculated, confirmed and saved.
 */
package com.tortevik.marriagegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Checkable;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MarriageCalculatorActivityTest {

    private static boolean checked(MarriageCalculatorActivity calc, int id) {
        return ((Checkable) calc.findViewById(id)).isChecked();
    }

    /**
     * Returns the controller rather than the activity so that tests can pause, resume or recreate
     * it.
     */
    private static ActivityController<MarriageCalculatorActivity> afterOneSavedRound() {
        ActivityController<MarriageCalculatorActivity> controller = Screens.calculator("Ann", "Bob", "Cy");
        Screens.playRound(controller.get());
        Screens.saveRound(controller.get());
        return controller;
    }

    @Test
    public void newSessionGetsFreshIdAndCalculatesPoints() {
        // A stored session with id 5 makes the calculator's new session take id 6.
        MarriageSession stored = new MarriageSession(new String[]{"X", "Y"}, 3, 10, 1);
        stored.sessionId = 5;
        new DatabaseUtil(RuntimeEnvironment.getApplication()).insertOrUpdateToDB(stored);

        MarriageCalculatorActivity calc = Screens.calculator("ann", "Bobby", "Cy").get();
        assertEquals(6, calc.mSession.sessionId);
        // The labels show "Ann" and "Bob" for the typed names "ann" and "Bobby".
        assertEquals("Ann", Screens.text(calc, R.id.lblPlayer1));
        assertEquals("Bob", Screens.text(calc, R.id.lblPlayer2));
        // Three players show three maal fields and hide the fourth.
        assertEquals(View.VISIBLE, calc.findViewById(R.id.txtMaal3).getVisibility());
        assertEquals(View.GONE, calc.findViewById(R.id.txtMaal4).getVisibility());

        Screens.playRound(calc);
        assertEquals("Result7", Screens.text(calc, R.id.lblResult));
        assertEquals("425*", Screens.text(calc, R.id.tetRes1));
        assertEquals("-82", Screens.text(calc, R.id.tetRes2));
        assertEquals("-34", Screens.text(calc, R.id.tetRes3));
        // Save is enabled only once a calculation succeeds; the error test below checks that it
        // stays off.
        assertTrue(calc.findViewById(R.id.btnSaveGame).isEnabled());
    }

    @Test
    public void badInputShowsErrorDialog() {
        MarriageCalculatorActivity calc = Screens.calculator("Ann", "Bob", "Cy").get();
        calc.findViewById(R.id.buttonCalc).performClick();
        assertEquals("ERROR: There must be a winner!", Screens.dialogMessage());

        // The winner's maal is left blank.
        calc.findViewById(R.id.winner1).performClick();
        calc.findViewById(R.id.buttonCalc).performClick();
        assertEquals("ERROR: Maal / point must be a number !", Screens.dialogMessage());

        // Cy is unseen, so his maal field is locked; the text is set past the lock.
        Screens.type(calc, R.id.txtMaal1, "5");
        Screens.type(calc, R.id.txtMaal3, "2");
        calc.findViewById(R.id.buttonCalc).performClick();
        assertEquals("ERROR: Unseen guy has a Maal?", Screens.dialogMessage());
        assertFalse(calc.findViewById(R.id.btnSaveGame).isEnabled());
    }

    @Test
    public void savingARoundStoresItRebuildsTheLogAndResets() {
        MarriageCalculatorActivity calc = afterOneSavedRound().get();

        // The test database holds only this session, so index 0 is this screen's session.
        MarriageSession stored = new DatabaseUtil(calc).getSessionsFromDB().get(0);
        assertEquals(calc.mSession.sessionId, stored.sessionId);
        assertEquals(1, stored.rounds.size());
        TableLayout log = calc.findViewById(R.id.logTable);
        assertEquals(3, log.getChildCount());
        // The log has a header row, one row per round and a totals row; the last column holds the
        // ignore control.
        assertEquals("[Set, Ann, Bob, Cy, Ignore]", Screens.cells(log, 0).toString());
        assertEquals("[17, 425*, -82, -34, ]", Screens.cells(log, 1).toString());
        // The totals equal the single round's points, which sum to zero.
        assertEquals("[Total, 42, -8, -34]", Screens.cells(log, 2).toString());

        assertEquals("", Screens.text(calc, R.id.tetRes1));
        // After saving, the inputs return to their defaults: blank results, maal 0, point 10 for
        // unseen players, no winner or seen ticks, and Save off.
        assertEquals("0", Screens.text(calc, R.id.txtMaal1));
        assertEquals("10", Screens.text(calc, R.id.txtSeenUnseenPoint2));
        assertFalse(checked(calc, R.id.winner1));
        assertFalse(checked(calc, R.id.chkSeen2));
        assertFalse(calc.findViewById(R.id.btnSaveGame).isEnabled());
    }

    @Test
    public void ignoringARoundLeavesItOutOfTotalsAndStoresIt() {
        MarriageCalculatorActivity calc = afterOneSavedRound().get();
        TableLayout log = calc.findViewById(R.id.logTable);
        TableRow round = (TableRow) log.getChildAt(1);
        // The round row's last cell is the ignore control; clicking it drops the round from the
        // totals and writes the flag back to the database.
        round.getChildAt(round.getChildCount() - 1).performClick();

        // With the only round ignored, every total is zero.
        assertEquals("[Total, 0, 0, 0]", Screens.cells(log, 2).toString());
        assertTrue(new DatabaseUtil(calc).getSessionsFromDB().get(0).rounds.get(0).isIgnonred);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotSavesTheLogAndSharesIt() throws Exception {
        MarriageCalculatorActivity calc = afterOneSavedRound().get();
        calc.findViewById(R.id.m_save2screenshot).performClick();

        Intent chooser = shadowOf(calc).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The image is written directly into the external storage directory.
        assertEquals(Environment.getExternalStorageDirectory().getCanonicalFile(), image.getCanonicalFile().getParentFile());
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        // More than four distinct colours shows that the log was actually drawn rather than left
        // blank or flat.
        assertTrue(colours.size() > 4);
    }

    @Test
    public void emailGameInfoMailsThePlayersAndPoints() {
        MarriageCalculatorActivity calc = afterOneSavedRound().get();
        Screens.clickMenu(calc, R.id.action_email_game_info);

        Intent chooser;
        // Skips queued started intents until it reaches the chooser titled for emailing game
        // information.
        do {
            chooser = shadowOf(calc).getNextStartedActivity();
        } while (!"Email game information ...".equals(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString()));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Cell texts run together in the body, so the header and totals rows each read as one
        // string.
        assertTrue(body, body.contains("RoundAnnBobCy"));
        assertTrue(body, body.contains("Total42-8-34"));
    }

    @Test
    public void inputsSessionAndLogSurvivePauseAndRecreate() {
        ActivityController<MarriageCalculatorActivity> controller = afterOneSavedRound();
        MarriageCalculatorActivity calc = controller.get();
        int sessionId = calc.mSession.sessionId;
        calc.findViewById(R.id.winner2).performClick();
        Screens.type(calc, R.id.txtMaal2, "4");
        calc.findViewById(R.id.chkSeen1).performClick();
        Screens.type(calc, R.id.txtMaal1, "1");

        // Pause and resume keep the same activity instance; recreate below builds a new one, so
        // calc must be fetched again.
        controller.pause().resume();
        assertInputsKept(calc);
        controller.recreate();
        calc = controller.get();
        assertInputsKept(calc);
        assertEquals(sessionId, calc.mSession.sessionId);

        // A new winner's maal is blank; the players after it keep their inputs.
        calc.findViewById(R.id.winner1).performClick();
        controller.pause().resume();
        assertEquals("4", Screens.text(calc, R.id.txtMaal2));
        // Player 3 is still unseen, so his point stays at 10.
        assertEquals("3", Screens.text(calc, R.id.txtSeenUnseenPoint2));
        assertEquals("10", Screens.text(calc, R.id.txtSeenUnseenPoint3));
    }

    /**
     * Checks the state entered before the pause: Bob as winner, Ann seen with maal 1 and seen
     * point 3, Cy unseen, and the saved log still three rows long.
     */
    private static void assertInputsKept(MarriageCalculatorActivity calc) {
        assertTrue(checked(calc, R.id.winner2));
        assertTrue(checked(calc, R.id.chkSeen1));
        assertFalse(checked(calc, R.id.chkSeen3));
        assertEquals("4", Screens.text(calc, R.id.txtMaal2));
        assertEquals("1", Screens.text(calc, R.id.txtMaal1));
        assertEquals("3", Screens.text(calc, R.id.txtSeenUnseenPoint1));
        assertEquals(3, ((TableLayout) calc.findViewById(R.id.logTable)).getChildCount());
    }
}
