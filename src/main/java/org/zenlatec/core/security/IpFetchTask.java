/*
 * Downloads the text returned by an IP lookup address in the background, then records it on the UI
 * thread along with whether it equals a fixed expected address. Callers start it with execute and
 * check hasResult before reading isExpectedIp.
 */
package org.zenlatec.core.security;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import org.zenlatec.AlexApplication;

public class IpFetchTask extends AsyncTask<String, String, String> {
    private String ip;
    private static final String EXPECTED_IP = "203.0.113.10";
    public String getIp() {
        return ip;
    }

    private Boolean ipMatches = null;

    public IpFetchTask() {

    }

    @Override
    protected String doInBackground(String... strings) {
        String ip = "";
        try {
            // The lookup address is the app's "ip_fetch_url" setting when it has one.
            String url = AlexApplication.getInstance().getMetaDataString("ip_fetch_url", "https://api.ipify.org");
            // The \\A delimiter makes next() return the whole response as one token; an
            // IOException leaves the result empty, which does not match the expected address.
            ip = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ip;
    }

    @Override
    protected void onPostExecute(String ip) {
        super.onPostExecute(ip);
        this.ip = ip;
        // This is the only place that sets the flag, so hasResult turns true once the task has
        // finished on the UI thread.
        ipMatches =  EXPECTED_IP.equals(ip);
    }

    public boolean hasResult() {
        return ipMatches != null;
    }

    /**
     * Call this only after hasResult is true; before that, the null Boolean cannot be unboxed.
     */
    public boolean isExpectedIp() {
        return ipMatches;
    }
}
