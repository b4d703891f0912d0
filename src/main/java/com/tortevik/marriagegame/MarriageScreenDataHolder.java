/*
 * A serializable bundle of one round's inputs plus its session, with winnerId set to -1 until a
 * winner is assigned.
 */
package com.tortevik.marriagegame;

import java.io.Serializable;

class MarriageScreenDataHolder implements Serializable {
    int winnerId;
    int[] points;
    int[] maals;
    boolean[] seens;

    MarriageSession mSession;

    MarriageScreenDataHolder(){
        winnerId = -1;
    }
}
