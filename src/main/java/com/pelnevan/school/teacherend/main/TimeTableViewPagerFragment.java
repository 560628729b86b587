/*
 * Shows one day of the timetable as a table. createDayFragment stores the day id in the fragment's
 * arguments, and onCreateView reads it back and calls loadview. loadview fetches that day's
 * entries from TimeTableDataSource and adds one inflated row per entry. When the day has no
 * entries, it hides the table and shows the holiday text instead.
 */
package com.pelnevan.school.teacherend.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevan.school.teacherend.database.TimeTableDataSource;
import com.pelnevan.school.teacherend.model.TimeTable;

import java.util.List;

public class TimeTableViewPagerFragment extends Fragment {

    TableLayout tableLayout;
    TextView tvHolidayText;
    View view;

    TimeTableDataSource dataSource;
    List<TimeTable> list;


    /**
     * Passing the id through arguments lets it survive when Android recreates the fragment through
     * its no-argument constructor.
     */
    public static TimeTableViewPagerFragment createDayFragment(int dayId) {

        TimeTableViewPagerFragment fragment = new TimeTableViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt("dayID", dayId); // day id.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_timetable_tablelayout, null);

        tableLayout = (TableLayout) view.findViewById(R.id.table);
        tvHolidayText = (TextView) view.findViewById(R.id.holiday_text);

        loadview(getArguments().getInt("dayID"));

        return view;
    }

    void loadview(int id) {

        try {
            dataSource = new TimeTableDataSource(getActivity());
            dataSource.open();
            // Rows are shown in the order this query returns them.
            list = dataSource.getTimeTable(id);
            dataSource.close();

        } catch (Exception e) {

            e.printStackTrace();
        }
        Log.d("TIME", list.toString());

        // A day with no entries shows the holiday text in place of the table.
        if (list.size() == 0) {
            tableLayout.setVisibility(View.GONE);
            tvHolidayText.setVisibility(View.VISIBLE);

        } else {

            tvHolidayText.setVisibility(View.GONE);
            tableLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < list.size(); i++) {

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                //Declare an object variable for dynamic row
                TableRow rowTime;

                // Even and odd indices alternate, so rows 0 and 2 get the first colour and row 1
                // gets the second.
                int colourModulus = (i) % 2;

                rowTime = (TableRow) inflater.inflate(R.layout.row_timetable, null);

                switch (colourModulus) {
                    case 0:
                        //colour 1 0
                        rowTime.setBackgroundColor(Color.parseColor("#bbdefb"));
                        break;

                    case 1:
                        //colour 2 0
                        rowTime.setBackgroundColor(Color.parseColor("#ffffff"));
                        break;
                }

                String stringPeriod = "-";
                // The download stores 0 for an empty period, so those entries appear as "-" here.
                if (list.get(i).getPeriod() != 0)
                    stringPeriod = "" + list.get(i).getPeriod();

                ((TextView) rowTime.findViewById(R.id.period)).setText(stringPeriod);
                ((TextView) rowTime.findViewById(R.id.timeslot)).setText(list.get(i).getTimeSlot());
                ((TextView) rowTime.findViewById(R.id.classname)).setText(list.get(i).getClass_name());
                ((TextView) rowTime.findViewById(R.id.subject)).setText(list.get(i).getSubject());


                TableRow.LayoutParams p = new TableRow.LayoutParams();
                // Margins are in pixels: 5 above and 5 below each row.
                p.setMargins(0, 5, 0, 5);
                rowTime.setLayoutParams(p);

                tableLayout.addView(rowTime);
                Log.d("Data", list.get(i).getSubject());

            }
        }

    }

}
