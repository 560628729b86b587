package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import org.junit.Test;

public class StartTest extends AppDriver {

    @Test
    public void splashShowsTheServerDialogWhenNoAddressIsStored() {
        launch();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("", ((android.widget.EditText) dialog.findViewById(R.id.url)).getText().toString());
    }
}
