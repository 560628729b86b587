/*
 * Holds one period's substitution entry as five strings (period number, teacher name, subject,
 * time, standard and division) and lets Android pass it between components through a Parcel. An
 * instance is built either empty and filled with setters, or all at once with the five-argument
 * constructor. writeToParcel and the private Parcel constructor must use the same field order for
 * a round trip to restore each value to its own field.
 */
package com.pelnevan.school.teacherend.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Proxy implements Parcelable{
    /**
     * Package-private, so code in the same package can read and write these directly without the
     * setters. The no-argument constructor leaves all five null, and writeString and readString
     * carry nulls through the Parcel.
     */
    String periodNo, teacherName, subject, time, stdDiv;


    public Proxy() {
    }

    public Proxy(String periodNo, String teacherName, String subject, String time, String stdDiv) {
        this.periodNo = periodNo;
        this.teacherName = teacherName;
        this.subject = subject;
        this.time = time;
        this.stdDiv = stdDiv;
    }

    public String getPeriodNo() {
        return periodNo;
    }

    public void setPeriodNo(String periodNo) {
        this.periodNo = periodNo;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStdDiv() {
        return stdDiv;
    }

    public void setStdDiv(String stdDiv) {
        this.stdDiv = stdDiv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is periodNo, subject, teacherName, time, stdDiv, which is not the
        // declaration order. The Parcel constructor reads in this same order, so reordering only
        // one side would swap values such as subject and teacherName.
        dest.writeString(this.periodNo);
        dest.writeString(this.subject);
        dest.writeString(this.teacherName);
        dest.writeString(this.time);
        dest.writeString(this.stdDiv);
    }

    private Proxy(Parcel in) {
        this.periodNo = in.readString();
        this.subject = in.readString();
        this.teacherName = in.readString();
        this.time = in.readString();
        this.stdDiv = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds a Proxy from a Parcel.
     * newArray only allocates an empty typed array.
     */
    public static final Creator<Proxy> CREATOR = new Creator<Proxy>() {
        public Proxy createFromParcel(Parcel source) {
            return new Proxy(source);
        }

        public Proxy[] newArray(int size) {
            return new Proxy[size];
        }
    };
}
