/*
 * Downloads a file from a URL plus query parameters into the public Downloads directory and
 * reports progress in a status-bar notification, as an IntentService handling one intent at a
 * time. onHandleIntent builds the URL, sends a HEAD request to take the file name and MIME type
 * from the headers, picks a free file name and streams the body to disk. progressChange updates
 * the notification and, at 100, makes it open the file through a FileProvider and registers the
 * file with the system download manager. fileName, file, fileLength, mimetype and lastupdate carry
 * the current download's state between these methods; the static currentID advances after every
 * intent, so each download gets its own notification.
 */
package com.pelnevan.school.teacherend.utility;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DownloadManager extends IntentService {
    public static int currentID=1;
    String fileName;
    /**
     * Static, so it holds the last URL built by any instance.
     */
    public static String built_url;
    File file;
    int fileLength;
    NotificationCompat.Builder nBuilder;
    NotificationManager notifyManager;
    android.app.DownloadManager downloadManager;

    /**
     * Last percentage shown; progressChange notifies only when the value changes, so there is at
     * most one update per percent.
     */
    private int lastupdate = 0;
    String mimetype;
    public DownloadManager() {
        super("DownloadManager");
    }

    public String buildUrl(String url, HashMap<String,String> parameters){
        try {
            StringBuilder urlBuilder=new StringBuilder(url+"?");
            for(String key:parameters.keySet()){
                try {
                    // A pair whose value cannot be encoded, such as a null value, is left out and
                    // the rest of the URL is still built.
                    urlBuilder.append(key + "=" + URLEncoder.encode(parameters.get(key), "UTF-8") + "&");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            built_url=urlBuilder.substring(0,urlBuilder.length()-1);
        }catch (Exception e){
            e.printStackTrace();
        }
        System.out.println(built_url);
        return built_url;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String URL=intent.getStringExtra("url");
        HashMap<String,String> parameters=(HashMap<String, String>)intent.getSerializableExtra("parameters");
        fileName=intent.getStringExtra("filename");
        Log.d("url : ",URL);
        built_url=buildUrl(URL,parameters);
        Log.d("FILE_URL",built_url);
        InputStream is = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(built_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // HEAD fetches only headers, so the file name and MIME type are known before any body
            // is downloaded.
            conn.setRequestMethod("HEAD");
            Map<String, List<String>> map = conn.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                for (String value : entry.getValue()) {
                    Log.d(entry.getKey(), value);
                }
            }
            String contentDisposition = conn.getHeaderField("Content-Disposition");
            if (contentDisposition != null) {
                // Removes quotes and keeps the text after "filename=". Example: attachment;
                // filename="rep/1.pdf" becomes "rep-1.pdf" after the next line. A header without
                // "filename=" throws ArrayIndexOutOfBoundsException, which is reported as a failed
                // download.
                fileName = contentDisposition.replaceAll("\"","").split("filename=")[1];
                fileName = fileName.replaceAll("/","-");
            }
            Log.d("FILE NAME",fileName);
            mimetype = conn.getHeaderField("Content-Type");
            File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadsDirectory.exists()) {
                downloadsDirectory.mkdirs();
            }
            // Uses the header's name when the server sent one, otherwise the name passed in the
            // intent.
            file = new File(downloadsDirectory.getPath(),fileName);
            // Canonical paths are compared, so a name containing ".." that resolves outside
            // Downloads is refused and reported as a failed download.
            if (!isInsideDirectory(downloadsDirectory, file)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            if(file.exists()){
                // find the first free "name(n).ext"
                int file_copy = 1;
                // Example: if report.pdf exists, report(1).pdf is tried, then report(2).pdf, until
                // a free name is found.
                String[] split = file.getName().split("\\.");
                // file_copy only grows, so the loop ends only through the break.
                while(file_copy > 0) {
                    file = new File(downloadsDirectory.getPath(),split[0] + "(" + file_copy + ")." + split[1]);
                    if(!file.exists()) {break;}
                    file_copy++;
                }
            }
            //Notification
            notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nBuilder = new NotificationCompat.Builder(this);
            // Ongoing, so the user cannot swipe it away until it is marked complete or failed.
            nBuilder.setContentTitle(fileName)
                    .setContentText("Downloading")
                    .setOngoing(true)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentInfo("0%");
            nBuilder.setProgress(100, 0, false);
            notifyManager.notify(currentID, nBuilder.build());

            // This second connection is used only to read Content-Length and is disconnected; the
            // body is then fetched by url.openStream() as a separate request.
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            // -1 when the server sends no length; progress then stays at 0 until the end of the
            // stream.
            fileLength = conn.getContentLength();
            conn.disconnect();

            outputStream=new FileOutputStream(file);
            is = new BufferedInputStream(url.openStream());
            // Reads up to 1024 bytes per pass; count is how many were actually filled.
            byte[] buffer=new byte[1024];
            int count;
            long total = 0;
            lastupdate = 0;
            while ((count=is.read(buffer))!=-1){
                total += count;
                // Example: 512 of 2048 bytes gives 25. An unknown (-1) or zero length stays at 0.
                int progress = fileLength > 0 ? (int) ((total * 100) / fileLength) : 0;
                progressChange(progress);
                outputStream.write(buffer,0,count);
            }
            // Completes a download whose length was unknown; one that reached 100 above is done.
            fileLength = (int) total;
            progressChange(100);
        } catch (Exception e){
            e.printStackTrace();
            // If the progress notification already exists, it is turned into a non-ongoing failure
            // notice; otherwise a new notice is built under the same currentID.
            if(nBuilder!=null){
                nBuilder.setContentText("Download Failed")
                        .setProgress(0,0,false)
                        .setOngoing(false)
                        .setContentInfo("");
                nBuilder.setAutoCancel(true);
                notifyManager.notify(currentID, nBuilder.build());
                nBuilder.setAutoCancel(true);
            }
            else {
                notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nBuilder = new NotificationCompat.Builder(this);
                nBuilder.setContentText("Download Failed")
                        .setContentTitle("Iolite School ERP Admin End")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentInfo("File Not Found");
                nBuilder.setAutoCancel(true);
                notifyManager.notify(currentID, nBuilder.build());
                nBuilder.setAutoCancel(true);
            }
        }
        finally {
            // Advanced even on failure, so the next download never reuses this notification.
            currentID++;
            try {
                if (is != null) is.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.e("DESTROY","DESTROY");
        super.onDestroy();
    }

    /**
     * Only a file whose canonical parent equals the canonical directory passes; a file in a
     * subfolder is refused too.
     */
    private static boolean isInsideDirectory(File directory, File candidate) throws IOException {
        File parent = candidate.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(directory.getCanonicalFile());
    }

    void progressChange(int progress){
        // Example: chunks giving 24, 24, 25 notify only at 24 and at 25.
        if(lastupdate != progress){
            lastupdate = progress;
            // Reaching 100 needs the bytes read to equal fileLength, or the end of a download of
            // unknown length; only then does the notification turn into "complete".
            if (progress < 100) {
                nBuilder.setProgress(100, progress, false).setContentInfo(progress+"%");
                notifyManager.notify(currentID, nBuilder.build());
            } else {
                Intent file_intent=new Intent(Intent.ACTION_VIEW);
                // Lets the app that opens the file read the FileProvider content URI.
                file_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The authority is the package name plus ".provider" and must match the app's
                // declared FileProvider, or getUriForFile throws and onHandleIntent reports the
                // download as failed.
                file_intent.setDataAndType(FileProvider.getUriForFile(DownloadManager.this,getApplicationContext().getPackageName()+".provider",file),mimetype);

                PendingIntent pendingIntent=PendingIntent.getActivity(this,0,file_intent,PendingIntent.FLAG_UPDATE_CURRENT);
                nBuilder.setContentText("Download Complete")
                        .setProgress(0,0,false)
                        .setOngoing(false)
                        .setContentInfo("");
                nBuilder.setAutoCancel(true);
                nBuilder.setContentIntent(pendingIntent);
                notifyManager.notify(currentID, nBuilder.build());
                downloadManager = (android.app.DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // Adds the file to the system download list, with fileLength as its size in bytes.
                downloadManager.addCompletedDownload(file.getName(),"Attachment downloaded from Iolite",true,mimetype,file.getAbsolutePath(),fileLength,false);
            }
        }
    }

    /**
     * timestamp is in seconds and is multiplied by 1000 for Calendar, so 1 becomes 1000 ms; if
     * formatting throws, an empty string is returned.
     */
    public String getDateCurrentTimeZone(long timestamp) {
        try{
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            Log.d("DISPLAY NAME ",tz.getDisplayName());

            calendar.setTimeInMillis(timestamp * 1000);
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            return sdf.format(calendar.getTime());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
