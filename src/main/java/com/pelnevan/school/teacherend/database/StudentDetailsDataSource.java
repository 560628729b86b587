/*
 * Stores the student list in the StudentDetails table and answers lookups on it, using a writable
 * database opened in open() that every other method depends on. The table has no key, so inserting
 * the same student twice stores two rows, and clearing the whole table with deleteStudentDetails
 * is the only removal offered. The single-student searches return a placeholder with ID -1 and an
 * empty name instead of null when nothing matches. The sorted lists use roll number, so
 * getStudentDetails and getStudentIDs return students in the same order.
 */
package com.pelnevan.school.teacherend.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnevan.school.teacherend.model.StudentDetails;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StudentDetailsDataSource {
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private String[] allColumns = { DatabaseHelper.STUDENTID,
			DatabaseHelper.STUDENTNAME,DatabaseHelper.ROLLNO,
			DatabaseHelper.GRNO };

	/**
	 * Row ID of the most recent insert, or -1 if it failed; each insert overwrites it.
	 */
	long insertId;

	public StudentDetailsDataSource(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Declares the checked java.sql.SQLException, so callers must catch or declare it.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void insertStudentDetails(StudentDetails student) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.STUDENTID, student.getStudentid());
		values.put(DatabaseHelper.STUDENTNAME, student.getStudentname());
		values.put(DatabaseHelper.ROLLNO, student.getRollno());
		values.put(DatabaseHelper.GRNO, student.getGrno());
		insertId = database.insert(DatabaseHelper.STUDENTDETAILS_TNAME, null,
				values);
	}

	public void deleteStudentDetails() {
		database.delete(DatabaseHelper.STUDENTDETAILS_TNAME, null, null);
	}

	public List<StudentDetails> getStudentDetails() {
		List<StudentDetails> studentList = new ArrayList<StudentDetails>();

		String selectquery = "select * from "+DatabaseHelper.STUDENTDETAILS_TNAME+" order by "+DatabaseHelper.ROLLNO+";";
		Cursor cursor = database.rawQuery(selectquery, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			StudentDetails student = cursorToStudentDetails(cursor);

			studentList.add(student);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return studentList;
	}

	/**
	 * Names come back in no specified order, so index i here need not match index i of the lists
	 * sorted by roll number.
	 */
	public String[] getStudentnames() {
		String selectquery = "select "+DatabaseHelper.STUDENTNAME+" from "+DatabaseHelper.STUDENTDETAILS_TNAME+";";
		Cursor cursor = database.rawQuery(selectquery, null);

		cursor.moveToFirst();
		String[] names = new String[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++) {
			names[i] = cursor.getString(0);
			cursor.moveToNext();
		}
		cursor.close();
		return names;
	}

	/**
	 * The name is bound as a parameter; when several students share a name, only the first row the
	 * query returns is used.
	 */
	public StudentDetails searchByName(String name) {
		String selectquery = "select *  from "+DatabaseHelper.STUDENTDETAILS_TNAME+" where "+
				DatabaseHelper.STUDENTNAME+"=?;";
		Cursor cursor = database.rawQuery(selectquery, new String[] {name});
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			cursor.close();
			return  new StudentDetails(-1, "", -1, "");
		}
		StudentDetails student = cursorToStudentDetails(cursor);
		cursor.close();
		return student;
	}
	
	public StudentDetails searchByRollno(String rollno) {
		// A non-numeric roll number makes parseInt throw NumberFormatException before any query
		// runs; the parsed value is then embedded in the SQL text.
		int rno = Integer.parseInt(rollno);
		String selectquery = "select *  from "+DatabaseHelper.STUDENTDETAILS_TNAME+" where "+
				DatabaseHelper.ROLLNO+"='"+rno+"';";
		Cursor cursor = database.rawQuery(selectquery, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			cursor.close();
			return new StudentDetails(-1, "", -1, "");
		}
		StudentDetails student = cursorToStudentDetails(cursor);
		cursor.close();
		return student;
	}
	
	public StudentDetails searchByGrno(String grno) {
		String selectquery = "select *  from "+DatabaseHelper.STUDENTDETAILS_TNAME+" where "+
				DatabaseHelper.GRNO+"=?;";
		Cursor cursor = database.rawQuery(selectquery, new String[] {grno});
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			cursor.close();
			return new StudentDetails(-1, "", -1, "");
		}
		StudentDetails student = cursorToStudentDetails(cursor);
		cursor.close();
		return student;
	}
	
	/**
	 * An aggregate without GROUP BY always returns one row, so moveToFirst succeeds even on an
	 * empty table, where that row holds NULL.
	 */
	public int getMinStudentid(){
		String minquery = "select min(StudentId) from StudentDetails";
		Cursor min = database.rawQuery(minquery, null);
		min.moveToFirst();
		int minId = min.getInt(0);
		min.close();
		return minId;
	}
	
	public int getMaxStudentid(){
		String maxquery = "select max(StudentId) from StudentDetails";
		Cursor max = database.rawQuery(maxquery, null);
		max.moveToFirst();
		int maxId = max.getInt(0);
		max.close();
		return maxId;
	}
	
	/**
	 * Ordered by Rollno like getStudentDetails, so the two results line up index by index.
	 */
	public int[] getStudentIDs(){
		String nquery="select StudentId from StudentDetails order by Rollno";
		Cursor cursor = database.rawQuery(nquery, null);
		cursor.moveToFirst();
		int id[] = new int[cursor.getCount()];
        for (int i = 0; i < cursor.getCount(); i++) {
        	id[i]=cursor.getInt(0);
        	cursor.moveToNext();
        }
		cursor.close();
		return id;
	}

	/**
	 * Reads by position: StudentId, Studentname, Rollno, Grno.
	 */
	private StudentDetails cursorToStudentDetails(Cursor cursor) {
		return new StudentDetails(cursor.getInt(0),cursor.getString(1),cursor.getInt(2),cursor.getString(3));
	}
}
