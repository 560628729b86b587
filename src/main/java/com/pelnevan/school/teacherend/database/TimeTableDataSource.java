/*
 * Stores and reads timetable entries in the TimeTable table, one row per entry, through a writable
 * database obtained in open(), which must be called first. Entries are cleared all at once with
 * deleteTimeTableData and listed one day at a time, sorted by slot.
 */
package com.pelnevan.school.teacherend.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnevan.school.teacherend.model.TimeTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TimeTableDataSource {
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private String[] allColumns = { DatabaseHelper.ID, DatabaseHelper.SLOT,
			DatabaseHelper.TIME_SLOT, DatabaseHelper.SUBJECT,DatabaseHelper.DAY_ID };

	long insertId;

	public TimeTableDataSource(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * ID is left out so SQLite assigns it; insertId keeps the new row ID, or -1 on failure.
	 */
	public void createTimeTableEntry(int slot, String time_slot,
			String classname, String subject, int dayId, int period) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.SLOT, slot);
		values.put(DatabaseHelper.TIME_SLOT, time_slot);
		values.put(DatabaseHelper.CLASS, classname);
		values.put(DatabaseHelper.SUBJECT, subject);
		values.put(DatabaseHelper.DAY_ID, dayId);
		values.put(DatabaseHelper.PERIOD, period);
		insertId = database.insert(DatabaseHelper.TIMETABLE_TNAME, null, values);
	}

	public void deleteTimeTableData() {
		database.delete(DatabaseHelper.TIMETABLE_TNAME, null, null);
	}

	public List<TimeTable> getTimeTable(int dayId) {
		List<TimeTable> timetable = new ArrayList<TimeTable>();

		// dayId is embedded in the SQL; that day's entries come back in ascending slot order, and
		// a day with no entries gives an empty list.
		String selectquery = "select * from "+DatabaseHelper.TIMETABLE_TNAME+
				" where "+DatabaseHelper.DAY_ID+"="+dayId+" order by "+DatabaseHelper.SLOT+";";
		Cursor cursor = database.rawQuery(selectquery, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TimeTable timetabledata = cursorToTimeTable(cursor);

			timetable.add(timetabledata);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return timetable;
	}

	/**
	 * Reads by position, matching the create order: ID, Slot, TimeSlot, Class, subject, DayId,
	 * Period; getting all seven relies on the query selecting every column.
	 */
	private TimeTable cursorToTimeTable(Cursor cursor) {
		TimeTable timetable = new TimeTable();
		timetable.setId(cursor.getLong(0));
		timetable.setSlot(cursor.getInt(1));
		timetable.setTimeSlot(cursor.getString(2));
		timetable.setClass_name(cursor.getString(3));
		timetable.setSubject(cursor.getString(4));
		timetable.setDayId(cursor.getInt(5));
		timetable.setPeriod(cursor.getInt(6));
		return timetable;
	}

}
