/*
 * Holds one notification's fields in plain getters and setters with no checks, so any value,
 * including null strings, is stored as given.
 */
package com.pelnevan.school.teacherend.main;

/**
 * One staff notification as stored in the notifications table. Attachment is an inner class, so
 * it is created from a Notification instance.
 */
public class Notification {
    int notification_ID, priority;
    String date, subject, data;

    /**
     * Leaves notification_ID and priority at 0 and every string null, to be filled in later
     * through the setters.
     */
    public Notification() {
    }

    /**
     * The parameter order differs from the field declaration order: priority comes after subject,
     * not after notification_ID.
     */
    public Notification(int notification_ID, String date, String subject, int priority, String data) {
        this.notification_ID = notification_ID;
        this.date = date;
        this.subject = subject;
        this.priority = priority;
        this.data = data;
    }

    public int getNotification_ID() {
        return notification_ID;
    }

    public void setNotification_ID(int notification_ID) {
        this.notification_ID = notification_ID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Has only the default constructor, so name and link start null and are filled in through the
     * setters.
     */
    public class Attachment {
        String name, link;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
