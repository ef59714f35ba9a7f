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
     * Returns s unchanged when it starts with http:, https: or rtsp:, and otherwise resolves it
     * against s1. Returns "" for null s, unparseable input, or a result that URLUtil rejects.
     */
    public static String resolveUrl(String s, String s1)
    {
        String s2 = "";
        if(s != null)
        {
            boolean flag;
            // Each length check ensures substring has enough characters. "http:" needs 5, so the
            // length must be greater than 4.
            if(s.length() > 4 && "http:".equalsIgnoreCase(s.substring(0, 5)))
                flag = true;
            else
            if(s.length() > 5 && "https:".equalsIgnoreCase(s.substring(0, 6)))
                flag = true;
            else
            if(s.length() > 4 && "rtsp:".equalsIgnoreCase(s.substring(0, 5)))
                flag = true;
            else
                flag = false;
            if(flag)
                s2 = s;
            else
                try
                {
                    // relative paths are resolved against the base URL
                    URI uri = (new URI(s1)).resolve(new URI(s));
                    if(uri != null)
                    {
                        s2 = uri.toString();
                        if(!URLUtil.isValidUrl(s2))
                            s2 = "";
                    }
                }
                catch(URISyntaxException urisyntaxexception)
                {
                    urisyntaxexception.printStackTrace();
                    s2 = "";
                }
        }
        return s2;
    }

    /**
     * Reads the active network twice. Returns true only when the first check fails and the active
     * network is connected.
     */
    public static boolean isOnCellularNetwork(Context context)
    {
        boolean flag = true;
        NetworkInfo networkinfo = getActiveNetworkInfo2(context);
        if(networkinfo == null || networkinfo.isRoaming() || networkinfo.getType() != 9 && networkinfo.getType() != 1)
            flag = false;
        if(!flag)
        {
            NetworkInfo networkinfo1 = getActiveNetworkInfo2(context);
            boolean flag1 = false;
            if(networkinfo1 != null)
                flag1 = networkinfo1.isConnected();
            if(flag1)
                return true;
        }
        return false;
    }


    /**
     * getActiveNetworkInfo returns null when no network is active, so callers must check for null.
     */
    private static NetworkInfo getActiveNetworkInfo2(Context context)
    {
        return ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
    }

    /**
     * True only if a HEAD request answers exactly 200. Null, empty or malformed input and I/O
     * failures give false; the exceptions are printed, not thrown.
     */
    public static boolean isUrlReachable(String s)
    {
        boolean flag = false;
        if(s != null && s.length() > 0)
        {
            try
            {
                HttpURLConnection httpurlconnection = (HttpURLConnection)(new URI(s)).toURL().openConnection();
                int i;
                try
                {
                    httpurlconnection.setRequestMethod("HEAD");
                    i = httpurlconnection.getResponseCode();
                }
                catch(Throwable throwable)
                {
                    // Disconnects before rethrowing so a failed request does not hold the
                    // connection open.
                    httpurlconnection.disconnect();
                    throw throwable;
                }
                if(i == 200)
                    flag = true;
                httpurlconnection.disconnect();
            }
            catch(URISyntaxException urisyntaxexception)
            {
                urisyntaxexception.printStackTrace();
            }
            catch(MalformedURLException malformedurlexception)
            {
                malformedurlexception.printStackTrace();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        } else
        {
            flag = false;
        }
        return flag;
    }


}
