/*
 * Shows one notification passed in through intent extras: its subject, date, HTML body and id.
 * onCreate reads the attachments for that id from NotificationsDataSource once and builds an
 * underlined row per attachment, while onStart fills in the subject, the reformatted date and the
 * body. Tapping a row keeps its name and full URL in fields and either downloads at once or asks
 * for storage permission, after which onRequestPermissionsResult downloads the same file.
 */
package com.pelnevan.school.teacherend.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevan.school.teacherend.database.NotificationsDataSource;
import com.pelnevan.school.teacherend.utility.DownloadFile;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NotificationViewActivity extends AppCompatActivity 
{
	String title,data,date;
	
	TextView txttitle,txtdate;
	
	TextView tvNotificationDetail;
	
	List<Notification.Attachment> attachmentList;
	
	TableLayout tbAttachments;
	LinearLayout llAttachments;
	
	String docURL="",docName="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		
		txttitle=(TextView) findViewById(R.id.notificationTitle);
		txtdate=(TextView) findViewById(R.id.notificationDate);
		
		tbAttachments=(TableLayout) findViewById(R.id.tb_attachment);
		llAttachments=(LinearLayout) findViewById(R.id.ll_attachments);
		
		tvNotificationDetail=(TextView)findViewById(R.id.tv_notificationdetail);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent i=getIntent();
		
		title=i.getStringExtra("title");
		date=i.getStringExtra("date");
		data=i.getStringExtra("data");
		
		
		// The caller must supply "activitytitle"; only the value "Notification" changes the bar
		// title.
		if(i.getStringExtra("activitytitle").equals("Notification"))
			getSupportActionBar().setTitle("Notification");
		// Defaults to 0 when absent; attachments are looked up by this id.
		int id = i.getIntExtra("id", 0);
		NotificationsDataSource ds = new NotificationsDataSource(getBaseContext());
		ds.open();
		attachmentList = ds.getAllNotificationAttachments(id);
		ds.close();

		// Defaults to an empty string, so an unconfigured server leaves each link as stored.
		final String url = getSharedPreferences(getString(R.string.CONFIG_FILE),MODE_PRIVATE).getString("url", "");
		
		if(attachmentList.size()==0)
			llAttachments.setVisibility(View.GONE);
		else
		{
			llAttachments.setVisibility(View.VISIBLE);
			// Each att is final so its own click listener downloads the matching file.
			for(final Notification.Attachment att:attachmentList)
			{
				TableRow tablerow = (TableRow) getLayoutInflater().inflate(R.layout.row_attachment, null);
				TextView textView = (TextView) tablerow.findViewById(R.id.tv_attachment_name);
				textView.setTextColor(Color.BLACK);
				SpannableString content = new SpannableString(att.getName());
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				textView.setText(content);
				tablerow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						docName=att.getName();
						docURL=url+att.getLink();

						if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
				            // Request code 100; the download continues in
				            // onRequestPermissionsResult using the docURL and docName just set.
				            ActivityCompat.requestPermissions(NotificationViewActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				        } else {
				        	DownloadFile df = new DownloadFile();
							df.downloadFile(getBaseContext(),docURL,new HashMap<String, String>(),docName);
				        }
					}
				});
				tbAttachments.addView(tablerow);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
	    // Only the first result is checked; the request code is not compared.
	    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        
	    	DownloadFile df = new DownloadFile();
			df.downloadFile(getBaseContext(),docURL,new HashMap<String, String>(),docName);
	    }
	    else 
	    {
	        Toast.makeText(getBaseContext(), "Please grant permission to download file", Toast.LENGTH_SHORT).show();
	    }
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// A missing subject hides the title view instead of showing "Subject: null".
		if(title==null)
			txttitle.setVisibility(View.GONE);
		else
			txttitle.setText("Subject: "+title);
		
		try
		{
			// The date is expected as year-month-day and shown as day, short month name, year; a
			// string in any other format is shown unchanged by the catch below.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date d=sdf.parse(date);
			sdf.applyPattern("dd-MMM-yyyy");
			
			txtdate.setText(sdf.format(d));
		}
		catch(ParseException e)
		{
			txtdate.setText(date);
		}
		
		tvNotificationDetail.setText(Utilities.fromHtml(data));
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Slide animation for leaving, whether by back or the up button.
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
