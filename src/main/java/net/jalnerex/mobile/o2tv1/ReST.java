/*
 * Runs HTTP POST and GET requests off the main thread, using HttpURLConnection inside an
 * AsyncTask, and hands the result to a ResponseHandler. post and get follow the same path: build
 * the URL, open the connection, set timeouts and headers, set the method, send a form-style body
 * (post) or a query string (get), then read the status and the whole body into an HTTPResponse.
 * Any exception along the way makes doInBackground return null, which onPostExecute turns into
 * handler.onError. Otherwise handler.onResponse gets the response, whatever its status code. Calls
 * share no state, and each call builds its own task.
 */
package net.jalnerex.mobile.o2tv1;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

// This is a ReST-er. Handling GET, POST

public class ReST {

    /**
     * Holds no fields, so one instance can be reused for any number of calls.
     */
    public ReST() {}

    /**
     * Sends a POST in the background. On any failure only handler.onError runs, and on success
     * only onResponse runs, with the status and body; either runs on the main thread.
     */
    public void post(final String uri, final Map<String, String> headerParameters, final Map<String, String> parameters, final ResponseHandler handler) {

        // The anonymous task keeps the handler and the call's arguments until it finishes, and the
        // lint warning for that is silenced here.
        @SuppressLint("StaticFieldLeak")
        AsyncTask task = new AsyncTask() {

            // Runs on a background thread. Returning null is the only way a failure reaches
            // onError.
            @Override
            protected HTTPResponse doInBackground(Object[] params) {
                // Initilize return value
                HTTPResponse response = new HTTPResponse();

                // Opening connection
                URL url = null;

                // A malformed uri fails here, before any network work, and ends in onError.
                try {
                    url = new URL(uri);
                } catch (MalformedURLException e) {
                    return null;
                }

                if (url != null) {
                    HttpURLConnection conn = null;

                    try {
                        conn = (HttpURLConnection) url.openConnection();
                    } catch (IOException e) {
                        return null;
                    }

                    if (conn != null) {
                        // First, set all connection properties:
                        conn.setReadTimeout(10000);
                        // Connecting may take up to 15 s and each read up to 10 s (line above).
                        // Going past either throws an IOException subclass that the catches below
                        // turn into null, so a slow server ends in onError.
                        conn.setConnectTimeout(15000);

                        // Set header parameters
                        if (headerParameters != null) { // Preventing NULL headerParameters
                            // Headers have to be set now, because getOutputStream below opens the
                            // connection and HttpURLConnection rejects request properties once
                            // connected.
                            Iterator iterator = headerParameters.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry pairs = (Map.Entry) iterator.next();
                                conn.setRequestProperty((String) pairs.getKey(), (String) pairs.getValue());
                            }
                        }

                        // Setting request method, etc
                        try {
                            conn.setRequestMethod("POST");
                        } catch (ProtocolException e) {
                            return null;
                        }
                        conn.setDoInput(true);
                        // setDoOutput(true) is what permits the getOutputStream call below;
                        // without it that call throws.
                        conn.setDoOutput(true);

                        // Creating content to be sent after connected
                        OutputStream os = null;
                        try {
                            // Getting the output stream opens the connection, so the later
                            // conn.connect() has nothing left to do.
                            os = conn.getOutputStream();
                        } catch (IOException e) {
                            conn.disconnect();
                            return null;
                        }

                        if (os != null) {

                            BufferedWriter writer = null;
                            try {
                                writer = new BufferedWriter(
                                        new OutputStreamWriter(os, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                return null;
                            }

                            if (writer != null) {
                                try {
                                    // Each entry adds key=value& with key and value copied
                                    // unchanged, in the map's iteration order. For example, {a=1,
                                    // b=2} in a LinkedHashMap gives "a=1&b=2&", trailing &
                                    // included. A null or empty map sends an empty body.
                                    String postString = "";

                                    if (parameters != null) { // Preventing NULL params
                                        Iterator iterator = parameters.entrySet().iterator();
                                        while (iterator.hasNext()) {
                                            Map.Entry pairs = (Map.Entry) iterator.next();
                                            postString += "" + pairs.getKey() + "=" + pairs.getValue() + "&";
                                        }
                                    }

                                    writer.write(postString);
                                    writer.flush();
                                    // Closing the writer also closes the request body stream,
                                    // which ends the upload before the response is read.
                                    writer.close();
                                } catch (IOException e) {
                                    conn.disconnect();
                                    return null;
                                }
                            }
                        }

                        // Connect and task and catch to get return values
                        InputStream is = null;
                        try {

                            // Finally, start connecting
                            conn.connect();
                            // getResponseCode waits for the status line. An unreachable host or a
                            // timeout throws here, and the catch below returns null.
                            int responseCode = conn.getResponseCode();
                            response.statusCode = responseCode;


                            // Integer division selects the 2xx range: 200/100 and 204/100 both
                            // give 2 and read the normal stream, while 404/100 = 4 reads the error
                            // stream. A non-2xx status still reaches onResponse with its code, not
                            // onError.
                            if (responseCode/100 == 2) { // Valid status codes
                                is = conn.getInputStream();
                            } else {
                                is = conn.getErrorStream();
                            }


                            StringBuilder sb = new StringBuilder();
                            // An error status with no body has no error stream; its content is "".
                            if (is != null) {
                                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                                String line;
                                // readLine drops line terminators, so a body of "a", newline, "b"
                                // is stored as "ab".
                                while ((line = rd.readLine()) != null) {
                                    sb.append(line);
                                }
                            }

                            response.content = sb.toString();
                        } catch (IOException e) {
                            return null;
                        } finally {
                            // This finally runs on success and on the IOException path alike. A
                            // failing close returns null from here, which overrides any result
                            // already built, so onError runs.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    return null;
                                }
                            }

                            // Releases the connection once the body is in the response.
                            conn.disconnect();
                        }

                    }
                }

                // Reached only when every step succeeded, so statusCode and content are both set.
                return response;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // onPostExecute runs on the main thread. Here null is the failure signal from
                // doInBackground, and any other value is the HTTPResponse it built.
                if (o == null) {
                    handler.onError();
                } else {
                    handler.onResponse((HTTPResponse) o);
                }
            }

        };

        // Invoking the task
        task.execute();
    }

    // GET
    public void get(final String uri, final Map<String, String> headerParameters, final Map<String, String> parameters, final ResponseHandler handler) {

        // GET counterpart of post, with the same threading and error rules. Parameters are appended
        // to the URL in the same key=value& form, and no body is sent.
        @SuppressLint("StaticFieldLeak")
        AsyncTask task = new AsyncTask() {

            // Same flow as post's doInBackground without a body. Only the URL building and the
            // request method differ.
            @Override
            protected HTTPResponse doInBackground(Object[] params) {
                // Initilize return value
                HTTPResponse response = new HTTPResponse();

                // A GET has no body: the parameters go in the query string, in the same
                // key=value& form as post's body.
                String query = "";
                if (parameters != null) { // Preventing NULL params
                    Iterator iterator = parameters.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry pairs = (Map.Entry) iterator.next();
                        query += "" + pairs.getKey() + "=" + pairs.getValue() + "&";
                    }
                }

                // Opening connection
                URL url = null;

                try {
                    url = new URL(query.isEmpty() ? uri : uri + "?" + query);
                } catch (MalformedURLException e) {
                    return null;
                }

                if (url != null) {
                    HttpURLConnection conn = null;

                    try {
                        conn = (HttpURLConnection) url.openConnection();
                    } catch (IOException e) {
                        return null;
                    }

                    if (conn != null) {
                        // First, set all connection properties:
                        conn.setReadTimeout(10000);
                        // Same limits as post: 15 s to connect and 10 s per read.
                        conn.setConnectTimeout(15000);

                        // Set header parameters
                        if (headerParameters != null) { // Preventing NULL headerParameters
                            Iterator iterator = headerParameters.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry pairs = (Map.Entry) iterator.next();
                                conn.setRequestProperty((String) pairs.getKey(), (String) pairs.getValue());
                            }
                        }

                        // Setting request method, etc
                        try {
                            // Set before connect below, as the headers are.
                            conn.setRequestMethod("GET");
                        } catch (ProtocolException e) {
                            return null;
                        }
                        // Only input is enabled, and no request body stream is ever asked for.
                        conn.setDoInput(true);

                        // Connect and task and catch to get return values
                        InputStream is = null;
                        try {

                            // Finally, start connecting
                            conn.connect();
                            // Unlike in post, nothing earlier opened the connection, so this is
                            // where it opens. Headers and method must already be set by now.
                            int responseCode = conn.getResponseCode();
                            response.statusCode = responseCode;


                            // Same 2xx test as post: 200 to 299 read the normal stream, and other
                            // codes read the error stream but still go to onResponse.
                            if (responseCode/100 == 2) { // Valid status codes
                                is = conn.getInputStream();
                            } else {
                                is = conn.getErrorStream();
                            }

                            StringBuilder sb = new StringBuilder();
                            if (is != null) { // No error stream: an error status with no body
                                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                                String line;
                                while ((line = rd.readLine()) != null) {
                                    sb.append(line);
                                }
                            }

                            response.content = sb.toString();
                        } catch (IOException e) {
                            return null;
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    // As in post, a failing close replaces the result with null,
                                    // and onError runs.
                                    return null;
                                }
                            }

                            conn.disconnect();
                        }

                    }
                }

                // Only reached after a full read, with both response fields set.
                return response;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Exactly one handler method runs per request, chosen only by whether
                // doInBackground returned null.
                if (o == null) {
                    handler.onError();
                } else {
                    handler.onResponse((HTTPResponse) o);
                }
            }

        };

        // Invoking the task
        task.execute();
    }


    /**
     * Result passed to onResponse: statusCode is the HTTP status and content is the body with its
     * line breaks removed. The handler only ever sees instances with both fields set.
     */
    public static class HTTPResponse {

        public int statusCode;
        public String content;

    }

    /**
     * Exactly one of the two is called, on the main thread: onError after an error, else
     * onResponse.
     */
    public interface ResponseHandler {
        /**
         * Also called for 4xx and 5xx statuses, so statusCode has to be checked here.
         */
        abstract void onResponse(HTTPResponse response);
        /**
         * Takes no argument, so the cause (bad URL, timeout, I/O error) is not passed on.
         */
        abstract void onError();
    }
}
