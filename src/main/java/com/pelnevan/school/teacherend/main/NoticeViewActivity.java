/*
 * Shows one notice: its title, id and cached body come from the launching intent, and the body and
 * attachments come from the local NoticeDataSource or from the server. On the first onStart, a
 * cached body means attachments are read from the database; an empty body with a connection calls
 * downloadData, whose callback stores the body, replaces the stored attachments and calls setView.
 * setView sets loaded, which stops later onStart calls from loading again. Tapping an attachment
 * keeps its name and URL in fields, so onRequestPermissionsResult can start the same download once
 * storage permission is granted. The data source opened in onCreate must stay open while network
 * callbacks run.
 */
package com.pelnevan.school.teacherend.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevan.school.teacherend.database.NoticeDataSource;
import com.pelnevan.school.teacherend.model.Notice;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.DownloadFile;
import com.pelnevan.school.teacherend.utility.InternetConnectionCheck;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeViewActivity extends AppCompatActivity {
	
	String noticetitle,password,username,staffid;
	TextView tv;
	String url;
	int noticeId;
	Context context;
	NoticeDataSource noticeBoardDataSource;
	
	/**
	 * Name of the private SharedPreferences file that holds the server base url.
	 */
	String CONFIG_FILE="configurations";

	String noticedata;
	TextView tvNoticeDetail;
	final String offlineMessageHtml="<html><body>Please check your connection</body></html>";
	final String timeoutMessageHtml="<html><body>Please try again after sometime</body></html>";
	
	ProgressBar progressBar;
	
	TableLayout tbAttachment;
	LinearLayout llAttachment;
	
	/**
	 * The last attachment tapped, kept in fields because the permission dialog returns later
	 * through onRequestPermissionsResult.
	 */
	String docURL="",docName="";
	
	/**
	 * Set true only at the end of setView, so a failed download leaves it false and the next
	 * onStart tries again.
	 */
	boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		
		Intent i=getIntent();
		
		noticetitle=i.getStringExtra("noticetitle");
		// Defaults to 0 when the extra is absent; this id keys both the server request and the
		// stored attachment rows.
		noticeId=i.getIntExtra("noticeid",0);
		noticedata=i.getStringExtra("noticedata");
		
		progressBar=(ProgressBar) findViewById(R.id.noticeProgressBar);

		tv=(TextView) findViewById(R.id.tv_noticeTitle);
		tvNoticeDetail=(TextView) findViewById(R.id.tv_noticeDetail);
		
		tbAttachment=(TableLayout) findViewById(R.id.tb_attachment);
		llAttachment=(LinearLayout) findViewById(R.id.ll_attachments);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("View Notice");
		
		tv.setText(noticetitle);
		
		context=this;

		SharedPreferences preferences=getSharedPreferences(CONFIG_FILE,MODE_PRIVATE);
		url=preferences.getString("url", null);
		
		noticeBoardDataSource=new NoticeDataSource(getBaseContext());
		// Opened here because onStart reads attachments from this source. It is closed in finish,
		// or in onDestroy when the system destroys the screen without finish.
		noticeBoardDataSource.open();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				finish();
				return true;
			// Refresh downloads without the connection check that onStart makes; encoding errors
			// are only logged.
			case R.id.refresh:
					try {
						downloadData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		if(!loaded)
		{
			// An empty body means the notice text has not been fetched yet; when offline the empty
			// body is shown as it is.
			if(noticedata.equals(""))
			{
				if(InternetConnectionCheck.checkConnection(context))
				{
					try {
						downloadData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
					tvNoticeDetail.setText(Utilities.fromHtml(noticedata));
			}
			else
				setView(noticeBoardDataSource.getAllNoticeAttachments(noticeId));
		}
	}

	public void downloadData() throws UnsupportedEncodingException 
	{
		// Hidden again by setView on success or by the catch block on failure.
		progressBar.setVisibility(View.VISIBLE);
		HashMap<String,String> hashmap=new HashMap<String,String>();
		// The shared request parameters are filled first, then the notice id is added as a string.
		hashmap=Utilities.fillBasicParameters(hashmap,this);
		hashmap.put("noticeId",noticeId+"");
		NetworkCall.networkCall(url+getResources().getString(R.string.noticedetailurl),hashmap, this, null, new Callback() {
			
			@Override
			public void getData(String data) throws JSONException 
			{	
				try
				{
					JSONObject jsonObject=new JSONObject(data);
					// The body is stored against noticeId before the attachments are parsed, so it
					// is kept even if the attachment part fails.
					noticedata=jsonObject.getString("noticedetail");
					noticeBoardDataSource.updateNoticeData(noticedata, noticeId);
					
					JSONArray attachmentArray = jsonObject.getJSONArray("attachmentarray");
					
					List<Notice.Attachment> attachments = new ArrayList<>();
					for (int i = 0; i < attachmentArray.length(); i++) 
                    {
                        JSONObject json_attachment = attachmentArray.getJSONObject(i);

                        Notice notice = new Notice();
                        // Attachment is an inner class, so a Notice instance is needed to create
                        // each one.
                        Notice.Attachment attachment = notice.new Attachment();
                        attachment.setLink(json_attachment.getString("link"));
                        attachment.setName(json_attachment.getString("name"));

                        attachments.add(attachment);
                    }
					
					// Delete then insert so the stored attachments match the server's list
					// exactly, with no duplicates from earlier downloads.
					noticeBoardDataSource.deleteNoticeAttachments(noticeId);
					noticeBoardDataSource.insertNoticeAttachments(attachments,noticeId);
					setView(attachments);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
					Toast.makeText(context, "Please try again after sometime", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Hides the attachment section for an empty list. Otherwise it replaces the rows shown with one
	 * underlined, clickable row per attachment.
	 */
	void setView(List<Notice.Attachment> attachmentList)
	{
		progressBar.setVisibility(View.GONE);
		tvNoticeDetail.setText(Utilities.fromHtml(noticedata));
		System.out.println(attachmentList.size());
		if(attachmentList.size()==0)
			llAttachment.setVisibility(View.GONE);
		else
		{
			llAttachment.setVisibility(View.VISIBLE);
			// Clears rows from an earlier render so a refresh does not show each attachment twice.
			tbAttachment.removeAllViews();
			for(int i=0;i<attachmentList.size();i++)
			{
				final Notice.Attachment att = attachmentList.get(i);
				TableRow tr = (TableRow) getLayoutInflater().inflate(R.layout.row_attachment, null);
				TextView tv = (TextView) tr.findViewById(R.id.tv_attachment_name);
				
				SpannableString content = new SpannableString(att.getName());
	            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
	            tv.setText(content);
	            tv.setTextColor(Color.WHITE);
	            
	            tr.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						docName = att.getName();
						// Links are relative to the configured server url.
						docURL = url+att.getLink();
						
						if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
				            // Request code 100; the download then runs from
				            // onRequestPermissionsResult with the docURL and docName set just
				            // above.
				            ActivityCompat.requestPermissions(NoticeViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				        } else 
				        {
				        	DownloadFile df = new DownloadFile();
							df.downloadFile(getBaseContext(),docURL,new HashMap<String, String>(),docName);
				        }
					}
				});
	            tbAttachment.addView(tr);
			}
		}
		progressBar.setVisibility(View.GONE);
		loaded=true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
	    // Only the first result is checked and the request code is not, so any granted request
	    // downloads the last tapped attachment.
	    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	    {
	    	DownloadFile df = new DownloadFile();
			df.downloadFile(getBaseContext(),docURL,new HashMap<String, String>(),docName);
	    } 
	    else 
	    {
	        Toast.makeText(getBaseContext(), "Please grant permission to download file", Toast.LENGTH_SHORT).show();
	    }
	}
	@Override
	public void finish()
	{
		// Closed before super.finish so the database is released when the user leaves through
		// back-up or home.
		noticeBoardDataSource.close();
		super.finish();
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		noticeBoardDataSource.close();
	}

}
