/*
 * Runs one HTTP request on an AsyncTask and hands the status, body and message to native code. A
 * caller creates it with a URL and method, adds headers and an optional body, then calls run,
 * which executes doInBackground on the thread pool where the platform allows. doInBackground fills
 * the response fields. onPostExecute then updates static timing averages shared by all instances
 * and posts httpResponseCallback to the GL thread.
 */
package com.melnezo.components;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.apportable.utils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class HttpFacade extends AsyncTask<String, Void, Void> {

    protected String urlString;
    protected String method;
    protected int responseCode;
    protected String identifier;
    protected String responseMessage;
    protected byte[] requestBody;
    protected HashMap<String, String> requestHeaders;
    protected StringBuffer responseString;
    /**
     * Set when the background work begins, while start2 is set in the constructor, so the two
     * averages measure request time and time since creation.
     */
    protected long start = 0;
    protected long start2 = 0;
    /**
     * Running means in milliseconds over all completed requests, updated in onPostExecute.
     */
    static float averageTime = 0;
    static float averageTime2 = 0;
    static int totalStarted = 0;
    static int totalSuccess = 0;
    static int totalErrors = 0;
    static int totalCompleted = 0;
    static long totalTimer = 0;
    
    public HttpFacade (String url, String m) {
        this.urlString = url;
        
        // A null method defaults to GET; any other string goes to setRequestMethod unchanged.
        if (m == null) {
            this.method = "GET";
        } else {
            this.method = m;
        }
        
        // These are the values reported when the request throws before a response arrives: code
        // -1, this message and an empty body.
        responseCode = -1;
        responseMessage = "HTTPBridge: Client Side Exception";
        responseString = new StringBuffer();
        requestHeaders = new HashMap<String, String>();
        
        start2 = System.currentTimeMillis();
    }
    
    public static void resetTimer() {
        totalTimer = System.currentTimeMillis();
    }

    public static void setTimeout(int timeout) {
        System.out.println("TOURNAMENT TIME OUT NOT IMPLEMENTED YET");
    }
    
    /**
     * The first argument is the value and the second the header name; setting the same name again
     * replaces the earlier value.
     */
    public void setHeader (String value, String name) {
        requestHeaders.put(name, value);
    }
    
    public void setRequestBody (byte[] bytes) {
        requestBody = bytes;
    }
    
    public void run(Activity activity) {
        // Counts every run call, whether or not the request later completes.
        totalStarted++;
        
        // From Honeycomb on, execute runs tasks serially, so the thread pool is chosen to let
        // requests overlap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            System.out.println("HttpFacade not run on thread ppol : " + Build.VERSION.SDK_INT + ":11");
            execute("");
        }
    } 
    
    @Override
    protected Void doInBackground(String... params) {
        
        start = System.currentTimeMillis();
        
        try {
            URL requestURL = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection)requestURL.openConnection();
            connection.setUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestMethod(method);
            // Caller headers are applied after Cache-Control, so a caller value for that header
            // replaces it.
            for(String key : requestHeaders.keySet()){
                connection.setRequestProperty(key, requestHeaders.get(key));
            }
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                // A Content-Type supplied by the caller is kept; otherwise POST bodies are
                // labelled form-encoded.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                // Fixed-length streaming sends the exact byte count. With no body, the output
                // stream is still opened and closed empty.
                if (requestBody != null) {
                    connection.setFixedLengthStreamingMode(requestBody.length);  
                }
                
                OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());      
                
                if (requestBody != null) {
                    outputStream.write(requestBody);
                }
                outputStream.flush();
                outputStream.close();
            }
            // Responses with status 400 and above are read from the error stream, so error bodies
            // still reach the callback; a null stream becomes empty input.
            InputStream stream = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            BufferedInputStream inputStream = new BufferedInputStream(stream != null ? stream : new ByteArrayInputStream(new byte[0]));
            BufferedReader reader = null;
  
            try {  
                reader = new BufferedReader(new InputStreamReader(inputStream));
  
                // Reads in 4096-char chunks until end of stream, decoding with the platform
                // default charset.
                char[] buffer = new char[4096];
                int count;
                while ((count = reader.read(buffer)) != -1) {
                   responseString.append(buffer, 0, count);
                } 
            } finally {
                if (reader != null) {
                    reader.close();
                }      
            }
            
            // Code and message are set only after the body is read. An exception on the way keeps
            // the -1 defaults, though any body text read so far stays.
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();     
            connection.disconnect();
        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        }
        
        // The result travels in the fields, which onPostExecute reads on the UI thread.
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        
        long totalTime = System.currentTimeMillis() - start;
        long totalTime2 = System.currentTimeMillis() - start2;
        
        // Incremental mean, new = (sample + old × n) / (n + 1). For example, an old mean of 200
        // over 3 requests and a 400 ms sample give (400 + 600) / 4 = 250.
        averageTime = (totalTime + (averageTime * totalCompleted)) / (totalCompleted + 1);
        averageTime2 = (averageTime2 * totalCompleted + totalTime2) / (totalCompleted + 1);
        
        // Incremented after both averages so that n above is the count before this sample.
        totalCompleted++;
                
        
        // The native callback is posted to the GL thread rather than called on the UI thread,
        // where onPostExecute runs.
        ThreadUtils.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                HttpFacade.this.httpResponseCallback(responseCode, responseString.toString(), responseMessage); 
            }
        });
    }
    
    private native void httpResponseCallback(int code, String body, String message);
}
