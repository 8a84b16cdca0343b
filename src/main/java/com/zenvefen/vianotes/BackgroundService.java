/*
 * Fetches a remote XML credit file in the background, turns the text of its CODERS and COMPANY
 * elements into one credit line, sends that line as a local broadcast with action "createdBy" and
 * extra "createdByText", and then stops itself. Both onStartCommand and onBind start the same
 * fetch task. The task passes the response stream to parseCreatedByXMLFile, which fills the shared
 * fields gatheredText and returnedString and then calls messageIntentForActivity. That call reads
 * returnedString, so it has to run after the result is built.
 */
package com.zenvefen.vianotes;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BackgroundService extends Service
{
    /**
     * Returned from onStartCommand as the start mode; nothing in this class assigns it.
     */
    int mode;
    IBinder binder;
    String TAG = "VIA_NOTES_TAG";
    String returnedString;
    String gatheredText;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "SERVICE STARTED");
        // onStartCommand returns right away; the task is created and started on a separate thread.
        Runnable bgRunnable = new Runnable(){
            @Override
            public void run()
            {
                BackgroundAsyncTask bgTask = new BackgroundAsyncTask();
                bgTask.execute();
            }
        };
        Thread bgThread = new Thread(bgRunnable);
        bgThread.start();
        return mode;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(TAG, "BOUND");
        // Binding starts the same fetch as starting does, so each bind triggers another download
        // and broadcast.
        BackgroundAsyncTask bgTask = new BackgroundAsyncTask();
        bgTask.execute();
        freeMemory();
        return binder;
    }

    /**
     * Walks the pull-parser events and keeps the last TEXT event in gatheredText. Each CODERS or
     * COMPANY end tag stores that text, so "<CODERS>A</CODERS>" maps CODERS to "A". An empty
     * element such as "<COMPANY/>" has no TEXT event, so it stores whatever text was seen before
     * it.
     */
    public String parseCreatedByXMLFile(InputStream is)
    {
        Map<String, String> map = new HashMap<>();
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser XMLParser = factory.newPullParser();
            XMLParser.setInput(is, null);
            int eventType = XMLParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // getName is null for TEXT events, but the name is only used in the END_TAG case,
                // where it is set.
                String XMLTagName = XMLParser.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        break;

                    case XmlPullParser.TEXT:
                        gatheredText = XMLParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Tag names match without regard to case; a repeated tag overwrites the
                        // earlier value in the map.
                        if (XMLTagName.equalsIgnoreCase("CODERS")) { map.put("CODERS", gatheredText); }
                        if (XMLTagName.equalsIgnoreCase("COMPANY")) { map.put("COMPANY", gatheredText); }
                        break;

                    default:
                        break;
                }
                eventType = XMLParser.next();
            }
        }
        catch (Exception e) { Log.d(TAG, e.toString()); }
        // Four cases: only COMPANY gives "created_by COMPANY"; only CODERS gives "created_by
        // CODERS"; both give the coders line, a newline, then "company COMPANY"; neither gives a
        // fixed default name.
        if (map.get("CODERS") == null && map.get("COMPANY") != null) { returnedString = getString(R.string.created_by) + " " + map.get("COMPANY"); }
        else if (map.get("CODERS") != null && map.get("COMPANY") == null) { returnedString = getString(R.string.created_by) + " " + map.get("CODERS"); }
        else if (map.get("CODERS") != null && map.get("COMPANY") != null) { returnedString = getString(R.string.created_by) + " " + map.get("CODERS") + "\n" + getString(R.string.company) + " " + map.get("COMPANY"); }
        else { returnedString = getString(R.string.created_by) + " Sample Labs"; }
        // The broadcast goes out on the task's worker thread before the string is returned.
        messageIntentForActivity();
        return returnedString;
    }

    private void messageIntentForActivity()
    {
        Intent intent = new Intent("createdBy");
        sendMessageBroadcast(intent);
    }

    /**
     * Adds returnedString as the extra, sends it through LocalBroadcastManager, then stops this
     * service. Only receivers registered at this moment get the text.
     */
    private void sendMessageBroadcast(Intent intent)
    {
        intent.putExtra("createdByText", returnedString);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Intent serviceIntent = new Intent(this, BackgroundService.class);
        stopService(serviceIntent);
        freeMemory();
        Log.d(TAG, "SERVICE STOPPED");
    }

    /**
     * Asks the runtime to run finalizers and collect garbage; these calls are requests, not
     * guarantees.
     */
    public void freeMemory()
    {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Opens the fixed URL and hands the stream to the parser. On any exception it logs and calls
     * stopSelf, and no broadcast is sent.
     */
    private class BackgroundAsyncTask extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                URL url = new URL("http://creator-info.example/MobileApplications/ViaNotes/XML/createdBy.xml");
                URLConnection con = url.openConnection();
                InputStream inputStream = con.getInputStream();
                parseCreatedByXMLFile(inputStream);
                // Reached only if opening the connection succeeds, because the parser catches its
                // own exceptions.
                inputStream.close();
            }
            catch (Exception e) { Log.d(TAG, e.toString()); stopSelf(); }
            return "DONE";
        }
    }
}
