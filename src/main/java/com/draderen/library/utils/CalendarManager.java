/*
 * Reads and writes calendars, events and reminders through the calendar content provider, trying
 * the "calendar" authority first and "com.android.calendar" next. getCalendarUriBase and
 * getCalendarCursor choose the authority on each call. The write methods build "events" and
 * "reminders" URIs on that base and parse row ids from the inserted URIs. The ids from
 * addEventAndReminder and addReminder are what the update and delete methods take, with 0 meaning
 * none or failed. Most methods catch every Throwable, log it through DLog and return 0, false or a
 * short list, so callers must check results rather than expect exceptions.
 */
package com.draderen.library.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.TimeZone;
import java.util.Vector;

//NEEDS Permission: android.permission.READ_CALENDAR and android.permission.WRITE_CALENDAR
public class CalendarManager {

	/**
	 * Used for getContentResolver in every call and held for the manager's whole lifetime.
	 */
	private Context context = null;

	public CalendarManager(Context c){
		context = c;
	}

	/**
	 * Returns the id and name of each calendar row with selected=1, in cursor order. The Vector is
	 * never null: it is empty when there are no rows, and after an error it holds only the rows
	 * read before it.
	 */
	public Vector<CalendarName> listSelectedCalendars(){
		Vector<CalendarName> tmp = new Vector<CalendarName>();
		Cursor mCursor = null;
		try{
			mCursor = getCalendarCursor(new String[]{"_id", "name"}, "selected=1", "calendars");
			final int nameColumn=mCursor.getColumnIndex("name");
			final int idColumn=mCursor.getColumnIndex("_id");
			if(mCursor != null){
				if (mCursor.moveToFirst()) {
					do {
						CalendarName cn = new CalendarName();
						cn.id = mCursor.getInt(idColumn);
						cn.name = mCursor.getString(nameColumn);
						tmp.add(cn);
					}while (mCursor.moveToNext());
				}else{
					DLog.w("No Calendars");
				}
			}
		}catch(Throwable e){
			DLog.e("Error CalendarManager", e);
		}finally{
			// The cursor is closed in finally whether the loop ended normally or threw.
			if(mCursor != null){try{if(!mCursor.isClosed())mCursor.close();}catch(Exception ignored){}}
		}
		return tmp;
	}

	/**
	 * Returns {eventId, reminderId}, each 0 if its step failed; for example, an event inserted as
	 * row 42 with a failed reminder insert gives {42, 0}.
	 */
	public int[] addEventAndReminder(int calId, String title,String description,long startTime,long endTime,boolean visible, int reminderMinutes){
		DLog.i("addEventAndReminder");
		int[] r = {0,0};
		try{
			// Probed once and reused for both the event and the reminder insert.
			String calendarUriBase = getCalendarUriBase();
			//CALENDAR ITSELF
			ContentValues event = new ContentValues();
			event.put("calendar_id",calId);
			event.put("title",title);
			event.put("description",description);
			event.put("dtstart",startTime);
			event.put("dtend",endTime);
			// Start and end are stored with the device's current default time zone id.
			event.put("eventTimezone", TimeZone.getDefault().getID());
			event.put("deleted", 0);
			event.put("eventStatus", 1);
			event.put("selfAttendeeStatus", 1);
			// Set together with the event so it is already flagged as having the reminder inserted
			// below.
			event.put("hasAlarm",1);
			Uri insertedUri = context.getContentResolver().insert(Uri.parse(calendarUriBase +"events"), event);
			// The event id is the last path segment of the inserted row's URI; for example,
			// ".../events/42" gives 42.
			r[0] = Integer.parseInt(insertedUri.getLastPathSegment());
			DLog.i(insertedUri.getPath());

			//REMINDER
			if(insertedUri != null){
				ContentValues reminder = new ContentValues();
				// r[0] ties the reminder to the event just inserted.
				reminder.put("event_id",r[0]);
				reminder.put("method",1);
				reminder.put("minutes",reminderMinutes);
				Uri insertedRUri = context.getContentResolver().insert(Uri.parse(calendarUriBase +"reminders"), reminder);
				r[1] = Integer.parseInt(insertedRUri.getLastPathSegment());
				DLog.i(insertedRUri.getPath());
			}
		}catch(Throwable e){
			DLog.e("Error addEventAndReminder", e);
		}
		return r;
	}

	/**
	 * Marks an existing event as having an alarm, then adds a reminder reminderMinutes before it,
	 * returning the new reminder id or 0. An eventId of 0 or less skips both steps.
	 */
	public int addReminder( int eventId, int reminderMinutes) {
		DLog.i("addReminder");
		int reminderId = 0;
		if(eventId > 0){

			try{
				ContentValues event = new ContentValues();
				event.put("hasAlarm",1);

				Uri eventUri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase() +"events"), eventId);
				DLog.i(eventUri.getPath());	

				// The changed row count is not checked; only an exception in this step stops the
				// method with 0, before any reminder is inserted.
				context.getContentResolver().update(eventUri, event, null, null);
			}catch(Throwable e){
				DLog.e("Error addReminder", e);
				return 0;
			}

			try{
				String calendarUriBase = getCalendarUriBase();
				ContentValues reminder = new ContentValues();
				reminder.put("event_id",eventId);
				reminder.put("method",1);
				reminder.put("minutes",reminderMinutes);
				Uri insertedRUri = context.getContentResolver().insert(Uri.parse(calendarUriBase +"reminders"), reminder);
				reminderId = Integer.parseInt(insertedRUri.getLastPathSegment());
				DLog.i(insertedRUri.getPath());
			}catch(Throwable e){
				DLog.e("Error CalendarManager", e);
			}
		}
		return reminderId;
	}

	/**
	 * Rewrites one event's title, description, times and time zone. It returns true only when the
	 * provider reports at least one updated row, and an eventID of 0 or less returns false without
	 * a query.
	 */
	public boolean updateEvent(int eventID, String title, String description, long startTime,long endTime) {
		DLog.i("updateEvent");
		boolean r = false;
		if(eventID > 0){

			try{
				ContentValues event = new ContentValues();
				event.put("title",title);
				event.put("description",description);
				event.put("dtstart",startTime);
				event.put("dtend",endTime);
			event.put("eventTimezone", TimeZone.getDefault().getID());
				event.put("deleted", 0);

				Uri eventUri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase() +"events"), eventID);
				DLog.i(eventUri.getPath());		
				if(context.getContentResolver().update(eventUri, event, null, null)>0){
					r = true;
				}
			}catch(Throwable e){
				DLog.e("Error updateEvent", e);
			}
		}
		return r;
	}

	/**
	 * The result reflects only the reminder update. The event step, run when eventID > 0, sets
	 * deleted 0 and hasAlarm 1, and its row count is ignored. A reminderID of 0 returns false even
	 * if the event changed.
	 */
	public boolean updateReminder(int eventID, int reminderID, int reminderMinutes) {
		DLog.i("updateReminder");
		boolean r = false;
		try{
			if(eventID > 0){
				DLog.i("updateEvent(1)");
				ContentValues event = new ContentValues();
				event.put("deleted", 0);
				event.put("hasAlarm",1);

				Uri eventUri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase() +"events"), eventID);
				DLog.i(eventUri.getPath());

				context.getContentResolver().update(eventUri, event, null, null);
			}

			if(reminderID > 0){
				ContentValues reminder = new ContentValues();
				reminder.put("minutes",reminderMinutes);
				Uri reminderUri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase() + "reminders"), reminderID);
				DLog.i(reminderUri.getPath());	
				if(context.getContentResolver().update(reminderUri, reminder, null, null)>0){
					r = true;
				}
			}
		}catch(Throwable e){
			DLog.e("Error updateReminder", e);
		}
		return r;
	}

	/**
	 * r starts true, so a reminderID of 0 or less counts as success with nothing deleted; an
	 * exception gives false.
	 */
	public boolean deleteReminder(int reminderID ) {
		boolean r = true;
		try{
			DLog.i("deleteReminder");
			if(reminderID > 0){
				Uri deletUri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase() +"reminders"),reminderID);
				DLog.i(deletUri.getPath());	
				r = (context.getContentResolver().delete(deletUri, null, null) > 0);
			}
		}catch(Throwable e){
			DLog.e("Error deleteReminder", e);
			r = false;
		}
		return r;
	}

	/**
	 * Reminders are deleted first, then the event. A step skipped because its id is 0 or less
	 * counts as done; for example, (42, 0) deletes only event 42 and returns true when that row
	 * was removed.
	 */
	public boolean deleteEventAndReminder(int eventID, int reminderID) {
		DLog.i("deleteEventAndReminder");
		boolean r = false;
		try{
			boolean remindersDeleted = true;
			if(reminderID > 0){
				Uri remDeletUri = Uri.parse(getCalendarUriBase() + "reminders");
				DLog.i(remDeletUri.getPath());
				// Deletes every reminder of eventID; reminderID only decides whether this runs and
				// is not used as a row id.
				remindersDeleted = (context.getContentResolver().delete(remDeletUri, "event_id="+ eventID, null)>0);
			}

			boolean eventDeleted = true;
			if(eventID > 0){
				Uri evDeletUri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase() + "events"), eventID);
				DLog.i(evDeletUri.getPath());
				eventDeleted = (context.getContentResolver().delete(evDeletUri, null, null)>0);
			}

			if(eventDeleted && remindersDeleted){
				r = true;
			}
		}catch(Throwable e){
			DLog.e("Error deleteEventAndReminder", e);
		}
		return r;
	}

	/**
	 * The caller owns and must close the returned cursor, which is null when both authorities
	 * fail. Only IllegalArgumentException is caught; other query errors propagate.
	 */
	public Cursor getCalendarCursor(String[] projection, String selection, String path){
		Uri uri = Uri.parse("content://calendar/" + path);
		Cursor cur = null;
		try {cur = context.getContentResolver().query(uri, projection, selection, null, null);} catch (IllegalArgumentException e) {DLog.w("Failed to get provider at [" + uri.toString() + "]");}
		if (cur == null) {
			uri = Uri.parse("content://com.android.calendar/" + path);
			try {cur = context.getContentResolver().query(uri, projection, selection, null, null);} catch (IllegalArgumentException e) {DLog.w("Failed to get provider at [" + uri.toString() + "]");}
		}
		return cur;
	}

	/**
	 * Runs a probe query on each authority's calendars table, and any returned cursor, even an
	 * empty one, selects that authority. Returns the base with a trailing slash, or null when both
	 * queries fail or return null.
	 */
	public String getCalendarUriBase() {

		String calendarUriBase = null;
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		try {
			// A null result makes close throw; the exception is caught below and managedCursor
			// stays null, so the next authority is tried.
			managedCursor = context.getContentResolver().query(calendars, null, null, null, null);
			managedCursor.close();
		} catch (Exception e) {
		}
		if (managedCursor != null) {
			calendarUriBase = "content://calendar/";
		}else {
			calendars = Uri.parse("content://com.android.calendar/calendars");
			try {
				managedCursor = context.getContentResolver().query(calendars, null, null, null, null);
				managedCursor.close();
			} catch (Exception e) {
			}
			if (managedCursor != null) {
				calendarUriBase = "content://com.android.calendar/";
			}
		}
		return calendarUriBase;
	}

	/**
	 * Logs every column of every event in calendar calID through DLog, one block per row;
	 * exceptions here are not caught.
	 */
	public void ListAllCalendarEvents(int calID) {
		Cursor mCursor = getCalendarCursor(null, "calendar_id=" + calID, "events");
		if(mCursor!= null){
			if (mCursor.moveToFirst()) {
				DLog.i("Listing Calendar Event Details");
				do {
					DLog.i("\n\n**START Calendar Event Description**");

					for(int i = 0; i < mCursor.getColumnCount(); i++){
						DLog.i(mCursor.getColumnName(i) + "=" + mCursor.getString(i));
					}

					DLog.i("**END Calendar Event Description**\n\n\n");
				} while (mCursor.moveToNext());
			} else {
				DLog.i("No Calendars");
			}
		}
		if(mCursor!= null)mCursor.close();
	}

	/**
	 * Same column dump for the reminders of event evID.
	 */
	public void ListAllCalendarReminders(int evID) {
		Cursor mCursor = getCalendarCursor(null, "event_id=" + evID, "reminders");
		if(mCursor!= null){
			if (mCursor.moveToFirst()) {
				DLog.i("Listing Calendar Event Details");
				do {
					DLog.i("**START Calendar Reminder Description**");

					for(int i = 0; i < mCursor.getColumnCount(); i++){
						DLog.i(mCursor.getColumnName(i) + "=" + mCursor.getString(i));
					}

					DLog.i("**END Calendar Reminder Description**");
				} while (mCursor.moveToNext());
			} else {
				DLog.i("No Calendars");
			}
		}
		if(mCursor!= null)mCursor.close();
	}
}
