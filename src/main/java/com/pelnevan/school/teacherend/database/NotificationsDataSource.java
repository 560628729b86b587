/*
 * Reads and writes the notifications table and its attachment table in the same way as the notice
 * data source: open() obtains the writable database and must precede every other call, and close()
 * releases it through the helper. Notifications are stored whole, body text included, and listed
 * newest date first. Attachments are tied to a notification only through the notification ID
 * column, and neither delete method here removes them, so deleteNotificationAttachments has to be
 * called separately when a notification is removed.
 */
package com.pelnevan.school.teacherend.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelnevan.school.teacherend.main.Notification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationsDataSource {

	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public NotificationsDataSource(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns false when SQLite's insert reports -1; the ID is not checked for uniqueness, so a
	 * repeated ID adds a second row.
	 */
	public boolean insertNotification(Notification notification) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_NOTIFICATION_ID, notification.getNotification_ID());
		values.put(DatabaseHelper.COLUMN_DATE, notification.getDate());
		values.put(DatabaseHelper.COLUMN_SUBJECT, notification.getSubject());
		values.put(DatabaseHelper.COLUMN_PRIORITY, notification.getPriority());
		values.put(DatabaseHelper.COLUMN_DATA, notification.getData());
		return database.insert(DatabaseHelper.TABLE_NOTIFICATIONS, null, values) != -1;
	}

	/**
	 * Matches by notification ID and returns how many rows changed, 0 when none is stored.
	 */
	public int updateNotification(Notification notification) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_DATE, notification.getDate());
		values.put(DatabaseHelper.COLUMN_SUBJECT, notification.getSubject());
		values.put(DatabaseHelper.COLUMN_PRIORITY, notification.getPriority());
		values.put(DatabaseHelper.COLUMN_DATA, notification.getData());
		String[] whereArgs = {notification.getNotification_ID()+""};
		return database.update(DatabaseHelper.TABLE_NOTIFICATIONS, values, DatabaseHelper.COLUMN_NOTIFICATION_ID+" = ?",
				whereArgs);
	}
	/**
	 * Duplicate IDs collapse into one set entry; an empty table yields an empty set.
	 */
	public Set<Integer> getNotificationIDs(){
		Set<Integer> notificationIDs = new HashSet<Integer>();
		String nquery="SELECT "+DatabaseHelper.COLUMN_NOTIFICATION_ID+" FROM "+DatabaseHelper.TABLE_NOTIFICATIONS;
		Cursor cursor = database.rawQuery(nquery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			notificationIDs.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		return notificationIDs;
	}
	public void deleteNotification(int notificationId){
		database.delete(DatabaseHelper.TABLE_NOTIFICATIONS, DatabaseHelper.COLUMN_NOTIFICATION_ID + " = " +notificationId,null);
	}
	/**
	 * Deletes every row carrying this notification's ID, printing the ID to standard output first.
	 */
	public void deleteNotification(Notification notification) {
		long id = notification.getNotification_ID();
		System.out.println("Comment deleted with id: " + id);
		database.delete(DatabaseHelper.TABLE_NOTIFICATIONS, DatabaseHelper.COLUMN_NOTIFICATION_ID + " = " + id, null);
	}

	public List<Notification> getAllNotifications() {
		List<Notification> notifications = new ArrayList<Notification>();

		// Dates sort as text, which puts the newest first only when all dates share one
		// zero-padded format; among notifications on the same date, priority 3 comes before
		// priority 1.
		String nquery ="SELECT  * FROM "+DatabaseHelper.TABLE_NOTIFICATIONS+" ORDER BY "+DatabaseHelper.COLUMN_DATE+" DESC, "
				+DatabaseHelper.COLUMN_PRIORITY+" DESC";
		Cursor cursor = database.rawQuery(nquery, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Notification notification = cursorToNotification(cursor);
			notifications.add(notification);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return notifications;
	}

	/**
	 * Reads by position in create order: id, date, subject, priority, data.
	 */
	private Notification cursorToNotification(Cursor cursor) {
		Notification notification = new Notification();
		notification.setNotification_ID(cursor.getInt(0));
		notification.setDate(cursor.getString(1));
		notification.setSubject(cursor.getString(2));
		notification.setPriority(cursor.getInt(3));
		notification.setData(cursor.getString(4));
		return notification;
	}
	/**
	 * One transaction covers every row: an exception before setTransactionSuccessful rolls all of
	 * them back, an insert returning -1 is skipped silently, and the reused ContentValues has all
	 * three keys overwritten for each attachment.
	 */
	public void insertNotificationAttachments(List<Notification.Attachment> attachments,int id){
		database.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			for(Notification.Attachment attach:attachments){
				values.put(DatabaseHelper.COLUMN_NOTIFICATION_ID, id);
				values.put(DatabaseHelper.ATTACH_LINK, attach.getLink());
				values.put(DatabaseHelper.ATTACH_NAME, attach.getName());
				database.insert(DatabaseHelper.TABLE_NOTIFICATION_ATTACHMENTS, null, values);
			}
			database.setTransactionSuccessful();
		}
		finally{
			database.endTransaction();
		}
	}
	public void deleteNotificationAttachments(int id){
		database.execSQL("DELETE FROM "+DatabaseHelper.TABLE_NOTIFICATION_ATTACHMENTS+" WHERE "
				+DatabaseHelper.COLUMN_NOTIFICATION_ID+" = "+id);
	}
	/**
	 * The ID is concatenated into the SQL, and with no ORDER BY the order of the results is
	 * unspecified.
	 */
	public List<Notification.Attachment> getAllNotificationAttachments(int id) {
		List<Notification.Attachment> attachments = new ArrayList<Notification.Attachment>();

		String nquery ="SELECT  * FROM "+DatabaseHelper.TABLE_NOTIFICATION_ATTACHMENTS+" where "+DatabaseHelper.COLUMN_NOTIFICATION_ID+"="+id;
		Cursor cursor = database.rawQuery(nquery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Notification.Attachment attach = cursorToNotificationAttachment(cursor);
			attachments.add(attach);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return attachments;
	}

	private Notification.Attachment cursorToNotificationAttachment(Cursor cursor) {
		// A throwaway Notification is needed because Attachment is an inner class; only name and
		// link (columns 2 and 3) are read.
		Notification.Attachment attachObj = (new Notification()).new Attachment();
		attachObj.setName(cursor.getString(2));
		attachObj.setLink(cursor.getString(3));
		return attachObj;
	}
}
