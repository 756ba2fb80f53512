package com.games.config;

/**
 * Global placement switches, public and mutable, so any caller can change them at runtime.
 */
public class Config {
	/**
	 * Set xem có bật Inter Placement không.
	 */
	public static int PLACEMENT_INTER    	     		 = 1;
	/**
	 * Set xem có bật Reward placement hay không.
	 */
	public static int PLACEMENT_REWARD		     	     = 1;
}
