/*
 * Receives the adapter position of the menu button tapped in MenuAdapter.
 */
package com.pelnevan.school.teacherend.utility;

public interface MenuButtonListener {

    void onMenuButtonClick(int position);

}
