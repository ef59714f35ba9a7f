/*
 * Static network helpers: resolving a possibly relative media URL against a base, checking the
 * kind of active connection through ConnectivityManager, and probing a URL with an HTTP HEAD
 * request. The methods are independent and share no state.
 */
package com.mivorio.dev260045.app399342;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils
{

    /**
     * Returns url unchanged when it starts with http:, https: or rtsp:, and otherwise resolves it
     * against baseUrl. Returns "" for null url, unparseable input, or a result that URLUtil
     * rejects.
     */
    public static String resolveUrl(String url, String baseUrl)
    {
        String resolved = "";
        if(url != null)
        {
            boolean absolute;
            if(url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5)))
                absolute = true;
            else
            if(url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6)))
                absolute = true;
            else
            if(url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5)))
                absolute = true;
            else
                absolute = false;
            if(absolute)
                resolved = url;
            else
                try
                {
                    // relative paths are resolved against the base URL
                    URI uri = (new URI(baseUrl)).resolve(new URI(url));
                    if(uri != null)
                    {
                        resolved = uri.toString();
                        if(!URLUtil.isValidUrl(resolved))
                            resolved = "";
                    }
                }
                catch(URISyntaxException e)
                {
                    e.printStackTrace();
                    resolved = "";
                }
        }
        return resolved;
    }

    /**
     * Returns true only when an active network exists, is connected, and is either roaming or of a
     * type other than the two accepted type codes; a missing active network gives false. The
     * active network is fetched a second time for the connected check.
     */
    public static boolean isOnCellularNetwork(Context context)
    {
        boolean onWifiOrEthernet = true;
        NetworkInfo activeNetwork = getActiveNetworkInfo2(context);
        if(activeNetwork == null || activeNetwork.isRoaming() || activeNetwork.getType() != 9 && activeNetwork.getType() != 1)
            onWifiOrEthernet = false;
        if(!onWifiOrEthernet)
        {
            NetworkInfo recheckedNetwork = getActiveNetworkInfo2(context);
            boolean connected = false;
            if(recheckedNetwork != null)
                connected = recheckedNetwork.isConnected();
            if(connected)
                return true;
        }
        return false;
    }


    /**
     * Casts the system connectivity service to ConnectivityManager and returns its active network
     * info, which is null when no network is active.
     */
    private static NetworkInfo getActiveNetworkInfo2(Context context)
    {
        return ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
    }

    /**
     * Sends a HEAD request and returns true only for status 200; any other status counts as
     * unreachable, and URI, URL or I/O failures are logged and give false.
     */
    public static boolean isUrlReachable(String url)
    {
        boolean reachable = false;
        if(url != null && url.length() > 0)
        {
            try
            {
                HttpURLConnection connection = (HttpURLConnection)(new URI(url)).toURL().openConnection();
                int responseCode;
                try
                {
                    connection.setRequestMethod("HEAD");
                    responseCode = connection.getResponseCode();
                }
                catch(Throwable t)
                {
                    // The connection is closed before the failure is rethrown to the outer catch
                    // blocks.
                    connection.disconnect();
                    throw t;
                }
                if(responseCode == 200)
                    reachable = true;
                connection.disconnect();
            }
            catch(URISyntaxException e)
            {
                e.printStackTrace();
            }
            catch(MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        } else
        {
            reachable = false;
        }
        return reachable;
    }


}
