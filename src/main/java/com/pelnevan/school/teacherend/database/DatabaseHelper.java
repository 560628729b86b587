/*
 * Defines and manages the SQLite schema for the app's local store: timetable entries, student
 * details, notices, notifications, and one attachment table each for notices and notifications.
 * Each data-source class builds its own instance and reads rows by column position, so the column
 * order in the create statements below is part of their contract. Android calls onCreate when the
 * database file is first created and onUpgrade when the stored version is lower than the version
 * constant. Upgrading from version 1 rebuilds every table, while upgrading from version 2 only
 * adds the two attachment tables.
 */
package com.pelnevan.school.teacherend.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper{

	/**
	 * Raising this makes onUpgrade run on existing installs; only one branch of its if/else chain
	 * runs per upgrade, so each branch must bring its starting version all the way to this one.
	 */
	public static final int version = 3;
	public static final String TIMETABLE_TNAME = "TimeTable";
	public static final String STUDENTDETAILS_TNAME = "StudentDetails";
	public static final String NOTICE_TNAME = "notices";
	public static final String ID = "ID";
	public static final String SLOT = "Slot";
	public static final String PERIOD = "Period";
	public static final String TIME_SLOT = "TimeSlot";
	public static final String CLASS = "Class";
	/**
	 * Same literal as COLUMN_SUBJECT; the TimeTable and notifications tables both have a column
	 * named subject.
	 */
	public static final String SUBJECT = "subject";
	public static final String DAY_ID = "DayId";
	public static final String STUDENTID = "StudentId";
	public static final String STUDENTNAME = "Studentname";
	public static final String ROLLNO = "Rollno";
	public static final String GRNO = "Grno";
	public static final String NOT_STARTDATE = "startdate";
	public static final String NOT_ENDDATE = "enddate";
	public static final String NOT_TITLE = "title";
	public static final String NOT_DATA = "data";
	public static final String DBNAME = "TeacherApp.db";
	public static final String COLUMN_NOTIFICATION_ID = "id";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_SUBJECT = "subject";
	public static final String COLUMN_PRIORITY = "priority";
	public static final String COLUMN_DATA = "data";
	
	public static final String COLUMN_NOT_ID = "not_id";
	public static final String ATTACH_ID = "attachId";
	public static final String ATTACH_NAME = "attachName";
	public static final String ATTACH_LINK = "attachLink";
	
	public static final String TABLE_NOTIFICATIONS = "notifications";
	public static final String TABLE_NOTICE_ATTACHMENTS = "noticeAttachments";
	public static final String TABLE_NOTIFICATION_ATTACHMENTS = "notificationAttachments";
	
	/**
	 * Column order fixes the positions cursorToTimeTable reads: ID 0, Slot 1, TimeSlot 2, Class 3,
	 * subject 4, DayId 5, Period 6.
	 */
	public static final String TimeTable_Create="create table TimeTable("+ID+" integer primary key autoincrement,"+SLOT+
			" integer,"+TIME_SLOT+" varchar(20),"+CLASS+" varchar(20),"+SUBJECT+" varchar(20),"+DAY_ID+" integer,"+PERIOD+" integer);";
	public static final String StudentDetails_Create="create table StudentDetails("+STUDENTID+" integer,"+STUDENTNAME+" varchar(25)," +
			""+ROLLNO+" integer,"+GRNO+" varchar(20));";
	/**
	 * There is no primary key or unique constraint on not_id, here or on the notifications id, so
	 * inserting an ID that already exists adds a second row rather than failing.
	 */
	private static final String Notice_Create = "create table notices("+COLUMN_NOT_ID+" integer not null,"+
			NOT_TITLE+" text not null,"+NOT_STARTDATE+" text not null,"+NOT_ENDDATE+" text not null,"+NOT_DATA+" text);";
	private static final String Notification_Create = "create table notifications("+COLUMN_NOTIFICATION_ID+" integer not null,"
			+COLUMN_DATE+" text not null,"+COLUMN_SUBJECT+" text not null,"+COLUMN_PRIORITY+" integer,"+COLUMN_DATA+" text not null);";
	/**
	 * Attachment rows point at their parent only through the stored ID value, with no foreign key,
	 * so deleting a parent leaves its attachments unless they are deleted explicitly.
	 */
	private static final String Notice_Attachments_Create = "create table noticeAttachments("+ATTACH_ID+
			" integer primary key autoincrement," +
			COLUMN_NOT_ID+" integer not null,"
			+ATTACH_NAME+" varchar(100)," +
					""+ATTACH_LINK+" varchar(255))";
	private static final String Notification_Attachments_Create = "create table notificationAttachments("+ATTACH_ID+
			" integer primary key autoincrement," +
			COLUMN_NOTIFICATION_ID+" integer not null,"
			+ATTACH_NAME+" varchar(100)," +
					""+ATTACH_LINK+" varchar(255))";
	/**
	 * Kept so onUpgrade can reach the shared preferences file.
	 */
	Context context;
	final String CONFIG_FILE = "configurations";
	
	public DatabaseHelper(Context context) {
		super(context, DBNAME, null, version);
		this.context=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TimeTable_Create);
		db.execSQL(StudentDetails_Create);
		db.execSQL(Notice_Create);
		db.execSQL(Notification_Create);
		db.execSQL(Notice_Attachments_Create);
		db.execSQL(Notification_Attachments_Create);
		Log.d("Database", "Database created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("Upgrade","Upgrading Database....");
		if(newVersion>oldVersion){
			if(oldVersion<2){
				// Upgrading from version 1 removes four keys from the configurations preferences
				// and then drops and rebuilds the tables, discarding all stored rows; commit
				// writes the preference change synchronously before the tables are dropped.
				SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE,Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.remove("student_detailsflag");
				editor.remove("lastnoticesyncdate");
				editor.remove("lastnotificationsyncdate");
				editor.remove("ttflag");
				editor.commit();
				
				db.execSQL("DROP TABLE IF EXISTS "+TIMETABLE_TNAME);
				db.execSQL("DROP TABLE IF EXISTS "+STUDENTDETAILS_TNAME);
				db.execSQL("DROP TABLE IF EXISTS "+NOTICE_TNAME);
				db.execSQL("DROP TABLE IF EXISTS "+TABLE_NOTIFICATIONS);
				// onCreate recreates the four dropped tables and also creates the two attachment
				// tables, so this branch alone brings a version 1 database to version 3.
				onCreate(db);
			}
			else if(oldVersion<3){
				// From version 2 the existing tables and their rows are kept; only the attachment
				// tables are added.
				db.execSQL(Notice_Attachments_Create);
				db.execSQL(Notification_Attachments_Create);
			}
		}
	}
}
