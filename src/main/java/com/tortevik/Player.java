/*
 * Serializable record holding one player's name, read when listing sessions.
 */
package com.tortevik;

import java.io.Serializable;

public class Player implements Serializable{
    public String name;
}
