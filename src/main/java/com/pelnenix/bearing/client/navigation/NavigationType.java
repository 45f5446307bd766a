package com.pelnenix.bearing.client.navigation;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

public enum NavigationType
{
	ACTIVITY,
	FRAGMENT,
	MAP_DETAIL,
	IMAGE_MAP_DETAIL,
	WEB,
	TEL,
	PDF,
	EMAIL,
	SURVEY,
	CLICK, INVALID;
	
	public static NavigationType typeForUrl(String url)
    {   
        // Dialer URL
        if(isDialer(url))
        {
            return NavigationType.TEL;
        }
        
        // Web URL
        if(isWebUrl(url))
        {
        	if(isPDF(url))
        		return NavigationType.PDF;
            return NavigationType.WEB;
        }
        
        if(isNXUrl(url))
		{
			if(isImageMapDetailUrl(url))
				return NavigationType.IMAGE_MAP_DETAIL;
			
			if(isMapDetailUrl(url))
				return NavigationType.MAP_DETAIL;

			if(isSurveyUrl(url))
				return NavigationType.SURVEY;
			
        	if(UrlMap.getInstance().isController(url))
				return NavigationType.ACTIVITY;
        	
    		if(UrlMap.getInstance().isFragment(url))
				return NavigationType.FRAGMENT;
		}
        
        if(isEmail(url))
        {
            return NavigationType.EMAIL;
        }

        return NavigationType.INVALID;
    }

    /**
     * Helper method to determine if NX URL links to an image map's detail page.
     * @param url
     * @return true if NX URL links to image map detail, false otherwise
     */
    private static boolean isImageMapDetailUrl(String url)
    {
        IntentBuilder.location = null;
    	boolean isImageMapDetailUrl = false;
    	
        if(url.startsWith("nx://detail"))
        {
            String detailUrl = url;
            Uri detailUrlUri = Uri.parse(detailUrl);
            String tableName = detailUrlUri.getQueryParameter("tableName");
            String oid = detailUrlUri.getQueryParameter("oid");
            
            if((tableName != null) && tableName.equals("locations"))
            {
            	Location location = Location.findFirstByOid(Location.class, oid);
            	if(location != null)
            	{
            		Map map = Map.findFirstByOid(Map.class, location.getMapOid());
                	if((map != null) && Map.MapType.IMAGE.toString().equalsIgnoreCase(map.getMapType()))
                	{
                		IntentBuilder.location = location;
            			isImageMapDetailUrl = true;
                	}
            	}
            }
        }
        
        return isImageMapDetailUrl;
    }
    
    
    /**
     * Helper method to determine if NX URL links to a map's detail page.
     * @param url
     * @return true if NX URL links to map detail, false otherwise
     */
    private static boolean isMapDetailUrl(String url)
    {
    	return isNXUrl(url) && url.startsWith("nx://detail")
    		&& "maps".equals(Uri.parse(url).getQueryParameter("tableName"));
    }

    /**
     * Helper method to determine if NX URL links to a survey's detail page.
     * @param url
     * @return true if NX URL links to survey detail, false otherwise
     */
    private static boolean isSurveyUrl(String url) {

        return isNXUrl(url) && url.startsWith("nx://detail")
                && ("surveys").equals(Uri.parse(url).getQueryParameter("tableName"));
    }
    
    /**
     * Helper method to determine if the URL is a link to a PDF.
     * @param url
     * @return boolean  true if the URL refers to pdf
     */
    private static boolean isPDF(String url)
    {
    	return isWebUrl(url) && (url.endsWith(".pdf") || url.contains(".pdf?"));
    }
    
    /**
     * Helper method to determine if the URL is a link to the dialer
     * @param url
     * @return boolean  true if the URL starts with "tel:"
     */
    private static boolean isDialer(String url)
    {
        return url.startsWith("tel:");
    }
    
    /**
     * Helper method to determine if the URL is a web address
     * @param url
     * @return boolean  true if the given url is a web url
     */
    public static boolean isWebUrl(String url)
    {
    	if(TextUtils.isEmpty(url))
    		return false;
    	
        return (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
    }
    
    /**
     * Helper method to determine if the URL is an email address
     * @param url
     * @return boolean  true if the URL is an email address (mailto:)
     */
    private static boolean isEmail(String url)
    {
        return url.startsWith("mailto:");
    }
    
    /**
     * Static helper to check if the url marks an NX url
     * @param url
     * @return
     */
    public static boolean isNXUrl(String url)
    {
        return url.matches("nx.*:.*");
    }
    
    /**
     * Static helper to check if the url marks a click url
     * @param url
     * @return
     */
    public static boolean isClickUrl(String url)
    {
    	return !TextUtils.isEmpty(url) && isNXUrl(url) && url.startsWith("nx://click");
    }

    public static boolean isSameAuthorityUrl(String controllerName, String url)
    {
        if(!isNXUrl(controllerName))
        {
            return false;
        }

        Uri frag1 = Uri.parse(controllerName);

        if(frag1.getAuthority() == null)
        {
            return false;
        }

        Uri frag2 = Uri.parse(url);

        return frag1.getAuthority().equals(frag2.getAuthority());
    }
}
