/*
 * Shared string constants: keys for rate, seen and unseen points, player names and screen data,
 * plus two display texts.
 */
package com.tortevik;

public interface Constants {
    public static final String SCREEN_DATA = "screendata";
    public static final String POINT_RATE="pointRate";
    public static final String SEEN_POINTS = "seenPoint";
    public static final String UNSEEN_POINTS="unseenPoint";
    public static final String PLAYERNAMES = "playerNames";
    public static final String MAAL_INTEGER = "Maal / point must be a number !";
    public static final String RESULT="Result";

}
