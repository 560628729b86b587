/*
 * Holds one timetable row, filled field by field through setters. Only timeSlot, class_name,
 * subject and period can be read back; id, slot and dayId have setters but no getters.
 */
package com.pelnevan.school.teacherend.model;

/**
 * One row of the TimeTable table.
 */
public class TimeTable {
    long id;
    int slot, dayId, period;
    String timeSlot, class_name, subject;

    public void setId(long id) {
        this.id = id;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
