/*
 * Receives a request's response text; an implementation may throw JSONException while parsing it.
 */
package com.pelnevan.school.teacherend.utility;

import org.json.JSONException;

public interface Callback {
    void getData(String result) throws JSONException;
}
