/*
 * Plain holder for one syllabus coverage entry, built by the approval screen from each server item
 * and read by its list adapter row by row.
 */
package com.pelnevan.school.teacherend.syllabus;

/**
 * Holds one coverage row as displayed. status is the label, such as "Pending", not the server's
 * numeric code. fromdate and todate are already dd-MM-yyyy, or as received when not
 * year-month-day.
 */
public class SyllabusCoverage {

    /**
     * Every value is stored as a string; hodStatus and principalStatus keep the raw server text,
     * which the adapter capitalizes for display and colors by a case-insensitive match.
     */
    String coverageId, std_sub_sch, syllabusname, chapter, fromdate, todate, status, hodName, hodStatus,pricipalName, principalStatus, reason;

    /**
     * Takes twelve String parameters by position, so two swapped arguments still compile but end
     * up in each other's fields. The order must match the call in ApproveSyllabusCoverageActivity,
     * where std_sub_sch receives the server's standarddivsubject value.
     */
    public SyllabusCoverage(String coverageId, String std_sub_sch, String syllabusname, String chapter, String fromdate, String todate, String status, String hodName, String hodStatus, String pricipalName, String principalStatus, String reason) {
        this.coverageId = coverageId;
        this.std_sub_sch = std_sub_sch;
        this.syllabusname = syllabusname;
        this.chapter = chapter;
        this.fromdate = fromdate;
        this.todate = todate;
        this.status = status;
        this.hodName = hodName;
        this.hodStatus = hodStatus;
        this.pricipalName = pricipalName;
        this.principalStatus = principalStatus;
        this.reason = reason;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public SyllabusCoverage() {
    }

    /**
     * This id goes back to the server as SyllabusCoverageId when a row is approved or rejected.
     */
    public String getCoverageId() {
        return coverageId;
    }

    public void setCoverageId(String coverageId) {
        this.coverageId = coverageId;
    }

    public String getStd_sub_sch() {
        return std_sub_sch;
    }

    public void setStd_sub_sch(String std_sub_sch) {
        this.std_sub_sch = std_sub_sch;
    }

    public String getSyllabusname() {
        return syllabusname;
    }

    public void setSyllabusname(String syllabusname) {
        this.syllabusname = syllabusname;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getFromdate() {
        return fromdate;
    }

    public void setFromdate(String fromdate) {
        this.fromdate = fromdate;
    }

    public String getTodate() {
        return todate;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHodName() {
        return hodName;
    }

    public void setHodName(String hodName) {
        this.hodName = hodName;
    }

    /**
     * Raw server text; chooseStatusColor gives pending, approved and rejected their own colors and
     * any other value black.
     */
    public String getHodStatus() {
        return hodStatus;
    }

    public void setHodStatus(String hodStatus) {
        this.hodStatus = hodStatus;
    }

    public String getPricipalName() {
        return pricipalName;
    }

    public void setPricipalName(String pricipalName) {
        this.pricipalName = pricipalName;
    }

    public String getPrincipalStatus() {
        return principalStatus;
    }

    public void setPrincipalStatus(String principalStatus) {
        this.principalStatus = principalStatus;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
