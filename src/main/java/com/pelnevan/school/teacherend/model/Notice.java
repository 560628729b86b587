/*
 * Holds one notice's id, title, start date, end date and body text, with unchecked getters and
 * setters. The dates are plain strings, so no order between start and end is enforced.
 */
package com.pelnevan.school.teacherend.model;

/**
 * One notice as stored in the notices table. Attachment is an inner class, so it is created from
 * a Notice instance.
 */
public class Notice {
    int notice_ID;
    String title, startDate, endDate, data;

    /**
     * Leaves notice_ID at 0 and every string null, to be filled in through the setters.
     */
    public Notice() {
    }

    public Notice(int notice_ID, String title, String startDate, String endDate, String data) {
        this.notice_ID = notice_ID;
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
        this.data = data;
    }

    public int getNotice_ID() {
        return notice_ID;
    }

    public void setNotice_ID(int notice_ID) {
        this.notice_ID = notice_ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * name and link start null and are set only through the setters.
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
