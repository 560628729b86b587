/*
 * Reads and writes the notices table and its attachment table through a writable database obtained
 * in open(), which must be called before any other method because the database field stays null
 * until then. Notices are inserted with an empty body, which updateNoticeData fills in later by
 * notice ID. getCurrentNotices and deletePastNotice decide by comparing stored yyyy-MM-dd date
 * strings with today's date formatted the same way. deletePastNotice removes a notice's
 * attachments together with the notice, since the two tables are linked only through the notice ID
 * column.
 */
package com.pelnevan.school.teacherend.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelnevan.school.teacherend.model.Notice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NoticeDataSource {
	// Database fields
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public NoticeDataSource(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the helper's database; open() must be called again before further use.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * The body column is always set to an empty string here; returns false when SQLite's insert
	 * reports -1.
	 */
	public boolean insertNotice(Notice notice) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_NOT_ID, notice.getNotice_ID());
		values.put(DatabaseHelper.NOT_TITLE, notice.getTitle());
		values.put(DatabaseHelper.NOT_STARTDATE, notice.getStartDate());
		values.put(DatabaseHelper.NOT_ENDDATE, notice.getEndDate());
		values.put(DatabaseHelper.NOT_DATA, "");
		return database.insert(DatabaseHelper.NOTICE_TNAME, null, values) != -1;
	}
	/**
	 * Matches rows by notice ID and returns the number changed, 0 when the notice is not stored;
	 * it also blanks the body column, so body text must be written again with updateNoticeData.
	 */
	public int updateNotice(Notice notice) {
		ContentValues values = new ContentValues();
		
		values.put(DatabaseHelper.NOT_TITLE, notice.getTitle());
		values.put(DatabaseHelper.NOT_STARTDATE, notice.getStartDate());
		values.put(DatabaseHelper.NOT_ENDDATE, notice.getEndDate());
		values.put(DatabaseHelper.NOT_DATA, "");
		String[] whereArgs = {notice.getNotice_ID()+""};
		return database.update(DatabaseHelper.NOTICE_TNAME, values, DatabaseHelper.COLUMN_NOT_ID+" = ?",
				whereArgs);
	}
	public void deleteNotice(int id) {
		database.execSQL("DELETE FROM "+DatabaseHelper.NOTICE_TNAME+" WHERE "
				+DatabaseHelper.COLUMN_NOT_ID+" = "+id);
	}
	/**
	 * Each ID appears once even if several rows share it; an empty table gives an empty set, since
	 * moveToFirst on an empty cursor leaves isAfterLast true.
	 */
	public Set<Integer> getNoticeIDs(){
		Set<Integer> noticeIDs = new HashSet<Integer>();
		String nquery="SELECT "+DatabaseHelper.COLUMN_NOT_ID+" FROM "+DatabaseHelper.NOTICE_TNAME;
		Cursor cursor = database.rawQuery(nquery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			noticeIDs.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		return noticeIDs;
	}

	public List<Notice> getCurrentNotices() {
		List<Notice> notices = new ArrayList<Notice>();
		String nquery ="SELECT  * FROM "+DatabaseHelper.NOTICE_TNAME+" ORDER BY "+DatabaseHelper.NOT_STARTDATE+" DESC";
		Cursor cursor = database.rawQuery(nquery, null);
		Date currentDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Today is taken in the device's default time zone.
		String presentDate =sdf.format(currentDate);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Notice notice = cursorToNotice(cursor);
			// Plain string comparison works as date comparison only because both sides use the
			// zero-padded yyyy-MM-dd form; both ends are inclusive, so a notice starting or ending
			// today is kept, while one that ended yesterday is not.
			if(notice.getStartDate().compareTo(presentDate)<=0  && notice.getEndDate().compareTo(presentDate)>=0){
			notices.add(notice);
			}
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return notices;
	}

	/**
	 * Sets only the body column for the given notice ID and returns how many rows changed.
	 */
	public int updateNoticeData(String data,int id){

		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.NOT_DATA, data);
		String[] whereArgs = {id+""};
		return database.update(DatabaseHelper.NOTICE_TNAME, values, DatabaseHelper.COLUMN_NOT_ID+" = ?",
				whereArgs);
	}
	public void getInfo(){
		Cursor c = database.rawQuery("PRAGMA table_info(notices)", null);
		if (c.moveToFirst()) {
			  do {
			     Log.d("COLUMN", c.getString(1));
			  } while (c.moveToNext());
			}
		c.close();
	}
	
	/**
	 * Removes notices whose end date is strictly before today, so a notice ending today survives;
	 * its attachments are deleted first, by the same ID.
	 */
	public void deletePastNotice() {
		String nquery ="SELECT  * FROM "+DatabaseHelper.NOTICE_TNAME;
		Cursor cursor = database.rawQuery(nquery, null);
		Date currentDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String presentDate =sdf.format(currentDate);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Notice notice = cursorToNotice(cursor);
			if(notice.getEndDate().compareTo(presentDate)<0){
				deleteNoticeAttachments(notice.getNotice_ID());
				deleteNotice(notice.getNotice_ID());
			}
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
	}

	/**
	 * Reads by position, matching the create order: not_id, title, startdate, enddate, data.
	 */
	private Notice cursorToNotice(Cursor cursor) {
		Notice notice = new Notice();
		notice.setNotice_ID(cursor.getInt(0));
		notice.setTitle(cursor.getString(1));
		notice.setStartDate(cursor.getString(2));
		notice.setEndDate(cursor.getString(3));
		notice.setData(cursor.getString(4));
		return notice;
	}
	
	/**
	 * All rows go in one transaction: an exception before setTransactionSuccessful rolls every row
	 * back, while an insert that only returns -1 is skipped without notice. The single
	 * ContentValues can be reused because each put replaces the previous attachment's value under
	 * the same three keys.
	 */
	public void insertNoticeAttachments(List<Notice.Attachment> attachments,int id){
		database.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			for(Notice.Attachment attach:attachments){
				values.put(DatabaseHelper.COLUMN_NOT_ID, id);
				values.put(DatabaseHelper.ATTACH_LINK, attach.getLink());
				values.put(DatabaseHelper.ATTACH_NAME, attach.getName());
				database.insert(DatabaseHelper.TABLE_NOTICE_ATTACHMENTS, null, values);
			}
			database.setTransactionSuccessful();
		}
		finally{
			database.endTransaction();
		}
	}
	public void deleteNoticeAttachments(int id){
		database.execSQL("DELETE FROM "+DatabaseHelper.TABLE_NOTICE_ATTACHMENTS+" WHERE "
				+DatabaseHelper.COLUMN_NOT_ID+" = "+id);
	}
	/**
	 * The ID is built into the SQL text, and with no ORDER BY the rows come back in no specified
	 * order.
	 */
	public List<Notice.Attachment> getAllNoticeAttachments(int id) {
		List<Notice.Attachment> attachments = new ArrayList<Notice.Attachment>();

		String nquery ="SELECT  * FROM "+DatabaseHelper.TABLE_NOTICE_ATTACHMENTS+" where "+DatabaseHelper.COLUMN_NOT_ID+"="+id;
		Cursor cursor = database.rawQuery(nquery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Notice.Attachment attach = cursorToNoticeAttachment(cursor);
			attachments.add(attach);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return attachments;
	}

	private Notice.Attachment cursorToNoticeAttachment(Cursor cursor) {
		// Attachment is an inner class, so a throwaway Notice is needed to construct it; only name
		// (column 2) and link (column 3) are read, leaving out the attachment row ID and the
		// notice ID.
		Notice.Attachment attachObj = (new Notice()).new Attachment();
		attachObj.setName(cursor.getString(2));
		attachObj.setLink(cursor.getString(3));
		return attachObj;
	}
}
