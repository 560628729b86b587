/*
 * Starts a file download by showing a short toast and handing the URL, parameter map and suggested
 * file name to the DownloadManager service as intent extras.
 */
package com.pelnevan.school.teacherend.utility;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.HashMap;

public class DownloadFile {
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 200;

    public static void downloadFile(Context context,String url,HashMap<String,String> parameters,String file_name){
        Toast.makeText(context,"Downloading File",Toast.LENGTH_SHORT).show();
        Intent intent=new Intent(context,DownloadManager.class);
        intent.putExtra("url",url);
        // The HashMap travels as a Serializable extra and is read back with getSerializableExtra.
        intent.putExtra("parameters",parameters);
        intent.putExtra("filename",file_name);
        context.startService(intent);
    }

}
