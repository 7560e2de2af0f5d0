/*
 * Holds one calendar's id and name, filled by CalendarManager.listSelectedCalendars.
 */
package com.draderen.library.utils;

public class CalendarName {
	public int id = 0;
	public String name = null;
}
