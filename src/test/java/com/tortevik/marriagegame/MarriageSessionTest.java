/*
 * Robolectric tests of MarriageSession's round calculation and of the database row that a
 * calculated round becomes. The shared session has three players, seen point 3, unseen point 10
 * and rate 2. calculate takes the winner index, the seen flags, the maals and each player's seen
 * or unseen point. It returns a MarriageSessionDataStructure, or throws with a message.
 */
package com.tortevik.marriagegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarriageSessionTest {

    private final MarriageSession session = new MarriageSession(new String[]{"Ann", "Bob", "Cy"}, 3, 10, 2);

    @Test
    public void calculateScoresLosersAgainstTheWinnerAtTheRate() throws Exception {
        MarriageSessionDataStructure round = session.calculate(0, new boolean[]{true, true, false},
                new Integer[]{5, 2, 0}, new Integer[]{0, 3, 10});
        // The total maal of 7 is 5 + 2 + 0.
        assertEquals(7, round.totalMaal);
        // The winner's 42 equals what the two losers give up, 8 + 34.
        assertArrayEquals(new Integer[]{42, -8, -34}, round.finalPoints);
    }

    @Test
    public void calculateRejectsAnUnseenMaalAndANegativeMaal() {
        assertCalculateFails("ERROR: Unseen guy has a Maal?", new boolean[]{true, true, false}, new Integer[]{5, 0, 2});
        assertCalculateFails("ERROR: Maal cannot be negative.", new boolean[]{true, true, false}, new Integer[]{5, -1, 0});
    }

    private void assertCalculateFails(String message, boolean[] seens, Integer[] maals) {
        try {
            session.calculate(0, seens, maals, new Integer[]{0, 3, 10});
            fail("no error for " + message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void roundRecordHoldsOneRoundAsColumnValues() throws Exception {
        MarriageSessionDataStructure round = session.calculate(0, new boolean[]{true, true, false},
                new Integer[]{5, 2, 0}, new Integer[]{0, 3, 10});
        // Arrays are stored in their bracketed list form, and the ignore flag as the text false.
        ContentValues values = round.getContentValues();
        assertEquals(round.uniqueId, values.getAsString("id"));
        assertEquals(round.creationDate.toString(), values.getAsString("date"));
        assertEquals(Integer.valueOf(3), values.getAsInteger("numplayers"));
        assertEquals(Integer.valueOf(7), values.getAsInteger("totalmaals"));
        assertEquals("false", values.getAsString("isIgnored"));
        assertEquals("[5, 2, 0]", values.getAsString("maals"));
        assertEquals("[true, true, false]", values.getAsString("seens"));
        assertEquals("[0, 3, 10]", values.getAsString("seenunseenpoints"));
        assertEquals("[42, -8, -34]", values.getAsString("finalpoints"));
        assertEquals(Integer.valueOf(0), values.getAsInteger("winnerid"));
    }
}
