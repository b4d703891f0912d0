/*
 * Represents one game session: players built from the entered names, the scoring settings and the
 * list of recorded rounds. calculate turns one round's inputs into money amounts per player
 * without storing them. saveGameRound appends a round with a sequential number. getGameInfoHTML
 * renders every stored round, plus per-player totals, as an HTML table. The class is Serializable
 * so DatabaseUtil can save the whole session as a blob.
 */
package com.tortevik.marriagegame;

import com.tortevik.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class MarriageSession implements Serializable {
    public static final String guiMaalPrefix = "txtMaal";
    public static final String guiSeenPrefix = "checkSeen";
    public static final String guiWinnersPrefix = "radioWinner";
    public static final String guiResultsPrefix = "txtMaal";

    Date startTime;
    public int sessionId;
    int numPlayers;
    Player[] players;
    ArrayList<MarriageSessionDataStructure> rounds;

    public int seenPoints;
    public int unseenPoints;
    public int perPointRate;

    public MarriageSession(String playerNames[],int seenPoint, int unseenPoint, int pointRate){
        startTime = new Date();
        seenPoints = seenPoint;
        unseenPoints = unseenPoint;
        perPointRate = pointRate;

        numPlayers = playerNames.length;
        players = new Player[numPlayers];
        for(int i=0; i<numPlayers; i++) {
            Player p = new Player();
            p.name = playerNames[i];
            players[i] = p;
        }
        rounds = new ArrayList<>();
    }

    public Player[] getPlayers(){
        return players;
    }

    public int getSessionId(){
        return sessionId;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * The player count comes from seens.length, and maals and seenUnseenPoints must be at least
     * that long. Each loser gets maal×n − (seenUnseenPoints + totalMaal), the winner gets the
     * negated sum of the losers, and every result is then multiplied by perPointRate, so each
     * round sums to zero. Example: n=3, winner 0, maals [5,2,0], seenUnseen [0,3,10] give a total
     * of 7 and losers −4 and −17. The winner gets 21, and a rate of 2 gives [42,−8,−34].
     */
    public MarriageSessionDataStructure calculate(int winnerId, boolean []seens, Integer []maals,  Integer [] seenUnseenPoints) throws Exception {
        MarriageSessionDataStructure r = new MarriageSessionDataStructure(seens.length);
        r.winnerId = winnerId;
        r.seens = seens;
        r.maals = maals;
        r.seenUnseenPoints = seenUnseenPoints;

        int totalMaals = 0;

        int numPlayers = seens.length;

        for(int i=0; i<numPlayers; i++) {
            r.finalPoints[i] = 0;
        }

        for(int i=0; i<numPlayers; i++) {
            totalMaals += maals[i];
            // The unseen check comes first, so a negative maal on an unseen player reports the
            // unseen error.
            if (maals[i] != 0 && !seens[i]) {
                throw new Exception("ERROR: Unseen guy has a Maal?");
            }
            else if (maals[i] < 0) {
                throw new Exception("ERROR: Maal cannot be negative.");
            }
        }
        r.totalMaal = totalMaals;

        int losersTotal = 0;
        for (int i=0; i<numPlayers; i++) {
            if (i != winnerId) {
                r.finalPoints[i] = (maals[i] * numPlayers) - (seenUnseenPoints[i] + totalMaals);
                losersTotal += r.finalPoints[i];
            }
        }
        // The winner's own maal and seenUnseenPoints count only through totalMaals.
        r.finalPoints[winnerId] = -1*losersTotal;

        for (int i=0; i<numPlayers; i++) {
            r.finalPoints[i] = r.finalPoints[i]*perPointRate;
        }

        return r;
    }

    /**
     * Overwrites the round's sessionId with its 1-based position, so after two saved rounds the
     * next round gets 3.
     */
    public void saveGameRound(MarriageSessionDataStructure set){
        int id = rounds.size()+1;
        set.sessionId = id;
        rounds.add(set);
    }


    /**
     * Each round row shows the round number with that round's total maal in superscript. The
     * winner's maal is marked with a star, seen losers show their maal, and unseen losers show
     * points only. The last row sums finalPoints per player across all rounds.
     */
    public String getGameInfoHTML() {
        StringBuilder sb = new StringBuilder();
        sb.append("Game : Marriage<br/>");
        sb.append("Start time: " + getStartTime() + "<br/>");
        sb.append("Rate per point: " + perPointRate + "<br/>");
        sb.append("Seen point:" + seenPoints + "<br/>");
        sb.append("Unseen point:" + unseenPoints);
        sb.append("<table>");
        sb.append("<tr><td>Round</td>");
        for (int i=0; i<numPlayers; i++) {
            sb.append("<td>"+players[i].name+"</td>");
        }
        sb.append("</tr>");
        int [] totalSum = new int[numPlayers];
        for (int i=0; i<rounds.size(); i++) {
            MarriageSessionDataStructure r = rounds.get(i);
            sb.append("<tr><td>"+(i+1)+"<sup>"+r.totalMaal+"</sup></td>");
            for (int j=0; j<numPlayers; j++) {
                if (j==r.winnerId)
                    sb.append("<td>"+r.finalPoints[j]+"<sup>"+r.maals[j]+"*</sup></td>");
                else{
                    if(r.seens[j]) {
                        sb.append("<td>" + r.finalPoints[j] + "<sup>" + r.maals[j] + "</sup></td>");
                    }
                    else{
                        sb.append("<td>" + r.finalPoints[j] + "</td>");
                    }
                }
                totalSum[j] += r.finalPoints[j];
            }
            sb.append("</tr>");
        }
        sb.append("<tr><td>Total</td>");
        for (int j=0; j<numPlayers; j++) {
            sb.append("<td>"+totalSum[j]+"</td>");
        }
        sb.append("</tr>");
        sb.append("</table>");

        return sb.toString();
    }
}
