/*
 * Lists staff notifications kept in a local NotificationsDataSource and synced with the server.
 * loadDetails sends the last sync time, then its callback updates or inserts each returned
 * notification with its attachments, deletes the ids the server reports as deleted, reloads all
 * stored notifications, saves a new sync time and binds the list. Two data sources are in use: the
 * dataSource field, open from onCreateView to onDestroyView, handles attachments, while a source
 * opened inside each callback handles the notifications themselves. Tapping a row opens
 * NotificationViewActivity with the notification's fields, and an id argument makes the fragment
 * open that notification by itself after the first load.
 */
package com.pelnevan.school.teacherend.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevan.school.teacherend.database.NotificationsDataSource;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment{

	List<Notification> notifications;
	ListView lv;
	View v;
	ProgressDialog progressDialog;
	NotificationsDataSource dataSource;

	String FILE_CONFIG="configurations";

	boolean loaded=false;
	/**
	 * Notification to open by itself after loading; -1 means none, and it is reset to -1 after use
	 * so a refresh does not open it again.
	 */
	int id = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		v=inflater.inflate(R.layout.listview, null);
		
		// The arguments bundle must be set; Bundle.getInt returns 0, not -1, when the key is
		// missing.
		id = getArguments().getInt("id");
		
		dataSource = new NotificationsDataSource(getActivity());
		dataSource.open();
		return v;
	}
	@Override
	public void onStart()
	{
		super.onStart();

		progressDialog = new ProgressDialog(getActivity());

		// The empty-list message is hidden until a load decides whether anything is stored.
		getActivity().findViewById(R.id.txtnoitems).setVisibility(View.GONE);

		if(!loaded)
			loadDetails();
		else
		{
			// Reads stored notifications on a background thread and only shows the empty message
			// when none exist; it does not bind the list.
			new AsyncTask<Void,Void,Void>()
			{

				@Override
				protected Void doInBackground(Void... params) 
				{
					NotificationsDataSource ds=new NotificationsDataSource(getActivity());
					ds.open();
					notifications=ds.getAllNotifications();
					ds.close();
					
					return null;
				}
				@Override
				protected void onPostExecute(Void result) 
				{
					super.onPostExecute(result);
					if(notifications.size()==0)
					{
						getActivity().findViewById(R.id.txtnoitems).setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.list).setVisibility(View.GONE);
					}
				}
			}.execute();
		}
	}
	public void refreshDetails()
	{
		loadDetails();
	}
	public void loadDetails() throws SQLException 
	{
		SharedPreferences preferences=getActivity().getSharedPreferences(FILE_CONFIG,Context.MODE_PRIVATE);
		
		String url =  preferences.getString("url", null);
		
		// An empty value means no sync has been saved yet, and then no lastDate parameter is sent.
		String lastdate=preferences.getString("lastnotificationsyncdate", "");
		
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter = Utilities.fillBasicParameters(parameter,getActivity());
		
		if(!lastdate.equals(""))
			parameter.put("lastDate", lastdate+"");
		
		progressDialog = new ProgressDialog(getActivity());

		NetworkCall.networkCall(url+getResources().getString(R.string.staff_notification_url), parameter, getActivity(), progressDialog, new Callback() 
		{
			@Override
			public void getData(String response) throws JSONException 
			{
				SharedPreferences preferences=getActivity().getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
				
				NotificationsDataSource ds=new NotificationsDataSource(getActivity());
				// Taken when the response arrives, before anything is stored; the saved sync time
				// is derived from it.
				Date d=new Date();
				try
				{
					JSONObject jsonobject=new JSONObject(response);
					JSONArray notificationArray=(JSONArray) jsonobject.get("notifications");
					
					ds.open();
					// Ids already stored decide whether each returned notification is updated or
					// inserted, and which deletions apply.
					Set<Integer> notificationToBeUpdated = ds.getNotificationIDs();
					
					Log.d("NOTI",notificationToBeUpdated.toString());
					
					for(int i=0;i<notificationArray.length();i++)
					{
						JSONObject json_data=notificationArray.getJSONObject(i);
						int notificationID=Integer.parseInt(json_data.getString("id"));
						String date=json_data.getString("date");
						String subject=json_data.getString("subject");
						// Turns CRLF, CR and LF breaks into <br> for HTML display; \r\n is tried
						// first, so "A\r\nB" becomes "A<br>B" with one break, not two.
						subject=subject.replaceAll("\\r\\n|\\r|\\n","<br>");
						int priority=Integer.parseInt(json_data.getString("priority"));
						String data=json_data.getString("data");
						Notification notification=new Notification(notificationID,date,subject,priority,data);
						
						JSONArray attachmentArray = json_data.getJSONArray("attachment");
						List<Notification.Attachment> attachments = new ArrayList<>();
						for (int j = 0; j < attachmentArray.length(); j++) 
	                    {
	                        JSONObject json_attachment = attachmentArray.getJSONObject(j);
	                        Notification.Attachment attachment = notification.new Attachment();
	                        attachment.setLink(json_attachment.getString("link"));
	                        attachment.setName(json_attachment.getString("name"));
	                        attachments.add(attachment);
	                    }
						
						// For an existing notification the attachments are deleted and inserted
						// again, so they match the server's list exactly.
						if(notificationToBeUpdated.contains(notification.getNotification_ID()))
						{
							ds.updateNotification(notification);
							dataSource.deleteNotificationAttachments(notification.getNotification_ID());
							dataSource.insertNotificationAttachments(attachments,notification.getNotification_ID());
						}
						else
						{
							ds.insertNotification(notification);
							dataSource.insertNotificationAttachments(attachments,notification.getNotification_ID());
						}
					}
					
					JSONArray deletedArray=(JSONArray)jsonobject.get("deletednotification");
					for(int i=0;i<deletedArray.length();i++)
					{
						JSONObject json_data=deletedArray.getJSONObject(i);
						int notificationID=Integer.parseInt(json_data.getString("id"));
						// Ids that were never stored locally are ignored.
						if(notificationToBeUpdated.contains(notificationID))
						{
							ds.deleteNotification(notificationID);
							dataSource.deleteNotificationAttachments(notificationID);
						}
					}
					
					notifications=ds.getAllNotifications();
					ds.close();
					
					// The stored sync time is set five minutes before the request time
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					long syncTime = d.getTime();
					// 5*60*1000 = 300000 ms, so a response received at 10:05:00 stores 10:00:00;
					// notifications fetched again in that overlap hit the update path rather than
					// being inserted twice.
					syncTime-=5*60*1000;
					Date date=new Date(syncTime);
					
					preferences.edit().putString("lastnotificationsyncdate",sdf.format(date)).commit();
					
					Log.d("lastnotisyncdate",sdf.format(date)+"");
					

					Log.d("NOT SIZE",""+notifications.size());
					if(notifications.size()==0)
					{
						getActivity().findViewById(R.id.txtnoitems).setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.list).setVisibility(View.GONE);
					}
					else
					{
						getActivity().findViewById(R.id.txtnoitems).setVisibility(View.GONE);
						getActivity().findViewById(R.id.list).setVisibility(View.VISIBLE);
						lv=(ListView) getActivity().findViewById(R.id.list);
						lv.setAdapter(new NotificationAdapter(getActivity(), notifications));

						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
						{
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
							{
								Notification notification=notifications.get(position);
								Intent i=new Intent(getActivity(),NotificationViewActivity.class);
								i.putExtra("activitytitle", "Notification");
								i.putExtra("title",notification.getSubject());
								i.putExtra("date",notification.getDate());
								i.putExtra("data",notification.getData());
								i.putExtra("id", notification.getNotification_ID());
								startActivity(i);
								getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
							}
						});
						// Scans all loaded notifications for the requested id; if it appears more
						// than once, the last match wins.
						if(id!=-1){
							int position=-1;
							for(int i=0;i<notifications.size();i++){
								if(id==notifications.get(i).getNotification_ID())
									position=i;
							}
							Log.d("Position", String.valueOf(position));
							if(position!=-1)
								lv.performItemClick(lv.getChildAt(position), position, lv.getAdapter().getItemId(position));
							id=-1;
						}
					}
				}
				catch(JSONException e)
				{
					ds.close();
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Inflates a fresh row on each call and shows only the subject.
	 */
	class NotificationAdapter extends ArrayAdapter<Notification>
	{
		private final Context context;
		private final List<Notification> nots;

		public NotificationAdapter(Context context, List<Notification> nots) 
		{
			super(context, R.layout.row_staff_notification,nots);
			this.context = context;
			this.nots=nots;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView = inflater.inflate(R.layout.row_staff_notification, parent, false);

			TextView txtTitle = (TextView) rowView.findViewById(R.id.image_list_title);
			txtTitle.setText(nots.get(position).getSubject());
			
			return rowView;
		}
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Closes the source that onCreateView opened; each new view opens its own.
		dataSource.close();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancels a dialog still showing so it does not outlive the fragment.
		if(progressDialog!=null &&progressDialog.isShowing())
			progressDialog.cancel();
	}
}
