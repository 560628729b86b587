/*
 * Holds one student's id, name, roll number and grno; these are read-only after construction
 * because only getters are offered.
 */
package com.pelnevan.school.teacherend.model;

/**
 * One row of the StudentDetails table, in its column order.
 */
public class StudentDetails {
    int studentid, rollno;
    String studentname, grno;

    /**
     * The arguments follow the table's column order, which differs from the field declaration
     * order.
     */
    public StudentDetails(int studentid, String studentname, int rollno, String grno) {
        this.studentid = studentid;
        this.studentname = studentname;
        this.rollno = rollno;
        this.grno = grno;
    }

    public int getStudentid() {
        return studentid;
    }

    public String getStudentname() {
        return studentname;
    }

    public int getRollno() {
        return rollno;
    }

    public String getGrno() {
        return grno;
    }
}
