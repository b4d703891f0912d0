/*
 * Robolectric tests for the launcher screen and for the menu that the marriage screens share. The
 * first test stores two sessions through DatabaseUtil, checks that the launcher lists them newest
 * first, and checks that tapping one starts the calculator with its saved log. Other tests cover
 * the empty state and the setup button. The menu tests click each action_bar item on three screens
 * and inspect the intent started or the dialog shown. They do this once with the default package
 * manager, and once with an https browser registered and activity resolution checking turned on.
 */
package com.tortevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortevik.marriagegame.DatabaseUtil;
import com.tortevik.marriagegame.MarriageCalculatorActivity;
import com.tortevik.marriagegame.MarriageMainActivity;
import com.tortevik.marriagegame.MarriageSession;
import com.tortevik.marriagegame.R;
import com.tortevik.marriagegame.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void launcherListsSessionsNewestFirstAndReopensOne() throws Exception {
        DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication());
        // Sessions 1 and 2 get the same round: Ann wins with maal 5, Bob is seen with 2 and Cy is
        // unseen, at rate 2, which gives 42, -8 and -34.
        for (int id = 1; id <= 2; id++) {
            MarriageSession s = new MarriageSession(new String[]{"Ann", "Bob", "Cy"}, 3, 10, 2);
            s.sessionId = id;
            s.saveGameRound(s.calculate(0, new boolean[]{true, true, false}, new Integer[]{5, 2, 0}, new Integer[]{0, 3, 10}));
            db.insertOrUpdateToDB(s);
        }
        // The launcher reads the database while it is set up, so the sessions must be stored
        // before this call.
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);

        assertEquals("Previous games (tap one to continue):", Screens.text(main, R.id.textViewPrevGames));
        LinearLayout list = main.findViewById(R.id.prevgamelist);
        assertEquals(2, list.getChildCount());
        // Child 0 is session 2, the higher id, so the list runs newest first.
        String newest = ((TextView) list.getChildAt(0)).getText().toString();
        assertTrue(newest, newest.matches("Marriage - 2 at \\d\\d:\\d\\d \\S+ on \\d\\d/\\d\\d/\\d{4}"
                + " \\[Players: Ann, Bob, Cy\\] \\[Rate: 2, SP:3, USP:10\\]"));
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().startsWith("Marriage - 1 at "));

        list.getChildAt(1).performClick();
        // The click only records the started intent; building the calculator from that intent is
        // what reopens session 1.
        MarriageCalculatorActivity calc = Robolectric.buildActivity(MarriageCalculatorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TableLayout log = calc.findViewById(R.id.logTable);
        // The header row, the one saved round and the totals row.
        assertEquals(3, log.getChildCount());
        assertEquals("[Total, 42, -8, -34]", Screens.cells(log, 2).toString());
    }

    @Test
    public void launcherWithoutSessionsSaysNoGames() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        assertEquals("No previous games found.", Screens.text(main, R.id.textViewPrevGames));
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.prevgamelist)).getChildCount());
    }

    @Test
    public void marriageButtonOpensSetup() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        main.findViewById(R.id.btnOptionMarriageCalculator).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MarriageMainActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Launcher, marriage setup and a two-player calculator, each set up fresh on every call.
     */
    private static Activity[] marriageScreens() {
        return new Activity[]{Robolectric.setupActivity(ActivityMain.class),
                Robolectric.setupActivity(MarriageMainActivity.class),
                Screens.calculator("Ann", "Bob").get()};
    }

    private static Intent chooserTarget(Activity screen) {
        // Feedback and share start a chooser, so the mail or share intent sits inside the
        // chooser's EXTRA_INTENT.
        return shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void menuOnEachMarriageScreen() {
        for (Activity screen : marriageScreens()) {
            Screens.clickMenu(screen, R.id.action_rate);
            assertEquals("market", shadowOf(screen).getNextStartedActivity().getData().getScheme());

            Screens.clickMenu(screen, R.id.action_feedback);
            Intent mail = chooserTarget(screen);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto", mail.getData().getScheme());

            Screens.clickMenu(screen, R.id.action_share);
            Intent share = chooserTarget(screen);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());

            Screens.clickMenu(screen, R.id.action_about);
            // Built by MenuHandling.handleAbout from app_name and the package's versionName.
            assertEquals("Card Game Scores\nVersion 1.0", Screens.dialogMessage());

            Screens.clickMenu(screen, R.id.action_home);
            // Home finishes every screen except the launcher itself.
            assertEquals(!(screen instanceof ActivityMain), screen.isFinishing());
        }
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStore() throws Exception {
        Activity[] screens = marriageScreens();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checking on, a started intent must resolve to a registered activity, and only the
        // https browser is added here. The screens were already built above, so only the rate
        // clicks below are held to this check.
        shadowOf(app).checkActivities(true);

        for (Activity screen : screens) {
            Screens.clickMenu(screen, R.id.action_rate);
            assertEquals("https", shadowOf(screen).getNextStartedActivity().getData().getScheme());
        }
    }
}
