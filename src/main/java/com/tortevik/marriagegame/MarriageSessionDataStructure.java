/*
 * Holds one round's record, with per-player arrays sized to numPlayers plus the total maal and the
 * winner. getContentValues flattens the record into a column-to-value map, writing arrays as
 * Arrays.toString text such as "[5, 2, 0]".
 */
package com.tortevik.marriagegame;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class MarriageSessionDataStructure implements Serializable{
    int sessionId;
    Date creationDate;
    int numPlayers;
    boolean []players;
    boolean []seens;
    Integer []maals;
    Integer []seenUnseenPoints;
    Integer []finalPoints;
    int totalMaal;
    int winnerId;
    boolean isIgnonred;
    String uniqueId;

    /**
     * The Integer arrays start with null entries and the boolean arrays start false, so calculate
     * must fill finalPoints before it is read. uniqueId is the text of the identity hash code
     * taken at construction.
     */
    public MarriageSessionDataStructure(int numPlayers) {
        creationDate = new Date();
        this.numPlayers = numPlayers;
        players = new boolean[this.numPlayers];
        seens = new boolean[this.numPlayers];
        maals = new Integer[this.numPlayers];
        seenUnseenPoints= new Integer[this.numPlayers];
        finalPoints = new Integer[this.numPlayers];
        totalMaal = 0;
        isIgnonred = false;
        uniqueId = ""+this.hashCode();
    }

    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("id", uniqueId);
        values.put("date", creationDate.toString());
        values.put("numplayers", numPlayers);
        values.put("totalmaals", totalMaal);
        // The isIgnored flag is stored as the text "true" or "false" instead of a number.
        values.put("isIgnored", Boolean.toString(isIgnonred));
        values.put("maals", Arrays.toString(maals));
        values.put("seens", Arrays.toString(seens));
        values.put("seenunseenpoints", Arrays.toString(seenUnseenPoints));
        values.put("finalpoints", Arrays.toString(finalPoints));
        values.put("winnerid", winnerId);
        return values;
    }
}
