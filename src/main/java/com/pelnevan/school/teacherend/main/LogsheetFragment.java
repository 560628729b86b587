package com.pelnevan.school.teacherend.main;

/**
 * The logsheet section: the logsheet server page.
 */
public class LogsheetFragment extends WebViewFragment {

    public LogsheetFragment() {
    }

    @Override
    int getPath() {
        return R.string.logsheeturl;
    }
}
