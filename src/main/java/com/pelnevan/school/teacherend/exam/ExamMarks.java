package com.pelnevan.school.teacherend.exam;

/**
 * One student's row in the exam marks list. marks is kept as the server sent it.
 */
public class ExamMarks {
    int studentID, rollno;
    String studentName, marks;

    public ExamMarks(int studentID, int rollno, String studentName, String marks) {
        this.studentID = studentID;
        this.rollno = rollno;
        this.studentName = studentName;
        this.marks = marks;
    }

    public int getStudentID() {
        return studentID;
    }

    public int getRollno() {
        return rollno;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getMarks() {
        return marks;
    }
}
