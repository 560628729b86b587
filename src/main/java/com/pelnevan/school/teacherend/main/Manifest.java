/*
 * Holds the app's cloud-to-device messaging permission name as a string constant.
 */
package com.pelnevan.school.teacherend.main;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelnevan.school.teacherend.permission.C2D_MESSAGE";
    }
}
