/*
 * Robolectric test of DatabaseUtil's session store on the application context. Ids start at 1, no
 * more than six sessions are kept, and saving a session that is already stored replaces it.
 */
package com.tortevik.marriagegame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

    @Test
    public void keepsSixSessionsDroppingTheOldestAndUpdatesInPlace() throws Exception {
        DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication());
        assertEquals(1, db.getNewSessionId());
        MarriageSession fourth = null;
        // Seven sessions with ids 1 to 7, each id taken from getNewSessionId after the previous
        // insert.
        for (int i = 0; i < 7; i++) {
            MarriageSession s = new MarriageSession(new String[]{"Ann", "Bob"}, 3, 10, 1);
            s.sessionId = db.getNewSessionId();
            db.insertOrUpdateToDB(s);
            if (s.sessionId == 4) {
                fourth = s;
            }
        }
        fourth.saveGameRound(fourth.calculate(0, new boolean[]{true, false}, new Integer[]{1, 0}, new Integer[]{0, 10}));
        db.insertOrUpdateToDB(fourth);

        // Sorted by id from 2 to 7, so id 1 was dropped and id 4 sits at index 2 holding its one
        // round.
        ArrayList<MarriageSession> stored = db.getSessionsFromDB();
        assertEquals(6, stored.size());
        assertEquals(2, stored.get(0).sessionId);
        assertEquals(7, stored.get(5).sessionId);
        assertEquals(1, stored.get(2).rounds.size());
        // One past the highest stored id, 7.
        assertEquals(8, db.getNewSessionId());
    }
}
