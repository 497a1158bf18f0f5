/*
 * Represents one SSDP discovery response, extending SsdpInstance with the search target, USN,
 * description URL, server and control URL. The main constructor maps the search target to a
 * PlatformType, sets ipAddress (with a suffix for two types) before useIpAsInternalMapId, and
 * fills the SSDP fields. The copy constructor and copyFrom clone another instance, while toJson
 * and readJson store the same fields under the *_KEY names. getDeviceType classifies the service
 * into a ScreenType2 from the platform type plus the inherited description fields, and
 * isSameDevice compares two instances field by field.
 */
package com.yourcompany.internal;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

public class SsdpInstance2 extends SsdpInstance {

	public static final String TAG = "qa";

	public String searchTarget;
	public String usn;
	public String xmlUrl;
	public String serviceXml;
	public String server;
	public String controlUrl;

	public static final String SEARCH_TARGET_KEY = "searchTarget";
	public static final String USN_KEY = "usn";
	public static final String XML_URL_KEY = "xmlURL";
	public static final String SERVICE_XML_KEY = "serviceXML";
	public static final String SERVER_KEY = "server";
	public static final String CONTROL_URL_KEY = "controlURL";

    /**
     * equalsIgnoreCase is called on aSearchTarget, so it must not be null. Matching ignores case,
     * and any target not listed becomes UNKNOWN after a verbose log.
     */
    public SsdpInstance2(String aSearchTarget, String aIpAddress, String aServer, String aUsn, String aUrl)
    {
        super();

        serviceUuid = aUsn;
        deviceId = aUsn;
        
        if(aSearchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1"))
            this.serviceType = PlatformType.DIAL;
        else if(aSearchTarget.equalsIgnoreCase("roku:ecp"))
            this.serviceType = PlatformType.ECP;
        else if(aSearchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:IRCC:1"))
            this.serviceType = PlatformType.SONY_IRCC;
        else if(aSearchTarget.equalsIgnoreCase("urn:lge-com:service:webos-second-screen:1"))
            this.serviceType = PlatformType.LG_WEBOS;
        else if(aSearchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:ScalarWebAPI:1"))
            this.serviceType = PlatformType.SONY_SCALAR_WEB_API;
        else if(aSearchTarget.equalsIgnoreCase("upnp:rootdevice"))
            this.serviceType = PlatformType.UPNP_ROOT;
        else if(aSearchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:AVTransport:1"))
            this.serviceType = PlatformType.AV_TRANSPORT;
        else if(aSearchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:ConnectionManager:1"))
            this.serviceType = PlatformType.CONNECTION_MANAGER;
        else if(aSearchTarget.equalsIgnoreCase("urn:schemas-upnp-org:device:MediaRenderer:1"))
            this.serviceType = PlatformType.MEDIA_RENDERER;
        else if(aSearchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:RenderingControl:1"))
            this.serviceType = PlatformType.RENDERING_CONTROL;
        else if(aSearchTarget.equalsIgnoreCase("urn:schemas-upnp-org:device:WANDevice:1"))
            this.serviceType = PlatformType.WAN_DEVICE;
        else if(aSearchTarget.equalsIgnoreCase("urn:schemas-wifialliance-org:device:WFADevice:1"))
            this.serviceType = PlatformType.WIFI_DEVICE;
        else
        {
        	Logger.v(TAG, "Unknown SSDP Service type " + aSearchTarget);
        	this.serviceType = PlatformType.UNKNOWN;
        }
        
        ipAddress = aIpAddress;
        
        if (this.serviceType == PlatformType.WAN_DEVICE) {
        	ipAddress +="-WAN";
        }
        else if (this.serviceType == PlatformType.WIFI_DEVICE) {
        	ipAddress +="-WIFI";
        }
        useIpAsInternalMapId();

        this.searchTarget = aSearchTarget;
        this.server = aServer;
        this.usn = aUsn;
        this.xmlUrl = aUrl;
        // serviceXml and controlUrl start as UNKNOWN_VALUE; serviceXml is neither written by
        // toJson nor read by readJson.
        this.serviceXml = UNKNOWN_VALUE;
        this.controlUrl = UNKNOWN_VALUE;
    }

    /**
     * Passes a null IP address and UNKNOWN_VALUE for every string field.
     */
    public SsdpInstance2()
    {
        this(UNKNOWN_VALUE, null, UNKNOWN_VALUE, UNKNOWN_VALUE, UNKNOWN_VALUE);
    }

    public SsdpInstance2(SsdpInstance2 aInstance)
    {
        super();

        copyFrom(aInstance);
    }

    /**
     * super.copyFrom runs first for the inherited fields, and then the six SSDP string fields are
     * copied by reference.
     */
    public void copyFrom(SsdpInstance2 aInstance)
    {
        super.copyFrom(aInstance);

        this.searchTarget = aInstance.searchTarget;
        this.usn = aInstance.usn;
        this.xmlUrl = aInstance.xmlUrl;
        this.server = aInstance.server;
        this.controlUrl = aInstance.controlUrl;
        this.serviceXml = aInstance.serviceXml;
    }

    @Override
    public String describe()
    {
        String lBaseDescription = super.describe();

        return String.format("%s %s %s", lBaseDescription, xmlUrl, controlUrl);
    }

    /**
     * Requires equal serviceType, xmlUrl and ipAddress, plus a USN match. The USNs match either
     * directly or when this instance's uuid() equals the other's raw USN, and all comparisons
     * ignore case.
     */
    public boolean isSameDevice(SsdpInstance2 aOtherInstance)
    {
    	Logger.v(TAG, "USN=" + this.usn + " other USN=" + aOtherInstance.usn);
        if(this.serviceType == aOtherInstance.serviceType && 
        		(this.usn.equalsIgnoreCase(aOtherInstance.usn) || this.uuid().equalsIgnoreCase(aOtherInstance.usn)) &&
        		this.xmlUrl.equalsIgnoreCase(aOtherInstance.xmlUrl) &&
        		this.ipAddress.equalsIgnoreCase(aOtherInstance.ipAddress))
        {
        	return true;
        }
        return false;
    }

    @Override
	public void useIpAsInternalMapId() {
		super.useIpAsInternalMapId();		
	}
    
    /**
     * Returns "NONE" unless the USN has a second colon-separated token of at least 32 characters.
     * In that case it returns "uuid:" followed by the USN from index 29 on.
     */
    public String uuid()
    {
    	String result = "NONE";
    	String[] tokens = usn.split(":");
    	if(tokens.length >= 2) {
    		if(tokens[1].length() >= 32)
    			result = "uuid:" + usn.substring(29, usn.length());
    	}
    	
    	return result;
    }

    @Override
    public ScreenType2 getDeviceType() {
        // UNKNOWN is handled before the switch; types with no case of their own, such as
        // UPNP_ROOT, also end at UNKNOWN through default.
        if(serviceType == PlatformType.UNKNOWN) return ScreenType2.UNKNOWN;

 
        switch (serviceType) {

        // DIAL services are told apart by lower-cased substring matches on manufacturer, model
        // name and model details, tested in this order. Earlier manufacturer checks therefore win
        // over the checkRule filter test further down, which consults the device filters.
        case DIAL:
            if (manufacturer.toLowerCase().contains("roku"))  return ScreenType2.ROKU;
            
           // Check for FireTV rule based on filter list
    		if (checkRule(ScreenType2.FIRETV)) return ScreenType2.FIRETV;
    		
            if (manufacturer.toLowerCase().contains("google") && modelName.toLowerCase().contains("eureka")) return ScreenType2.CHROMECAST;
            if (manufacturer.toLowerCase().contains("asus") && modelName.toLowerCase().contains("nexus")) return ScreenType2.CHROMECAST;
            if (manufacturer.toLowerCase().contains("sony")) {
                if(modelDetails.toLowerCase().contains("blu-ray")) {
                    return ScreenType2.SONY_BDP;
                } else {
                    return ScreenType2.BAD_DEVICE;
                }
            }
            if (manufacturer.toLowerCase().contains("vizio")) {
                return ScreenType2.BAD_DEVICE;
            }
            if (manufacturer.toLowerCase().contains("samsung")) {
                if (modelDetails.toLowerCase().contains("tizen")) {
                    return ScreenType2.BAD_DEVICE;
                } else {
                    return ScreenType2.UNKNOWN;
                }
            }
            if (manufacturer.toLowerCase().contains("lg")) {
                return ScreenType2.BAD_DEVICE;
            }

            if(checkRule(ScreenType2.XBOX_ONE)) return ScreenType2.XBOX_ONE;
            return ScreenType2.UNKNOWN;

        case LG_WEBOS: return ScreenType2.LG_WEBOS;

        // The description URL path is checked before the model number, so a matching URL wins even
        // when the model number contains bdp.
        case SONY_SCALAR_WEB_API:
            if(this.xmlUrl.toLowerCase().contains("webapi/ssdp/dd.xml")) return ScreenType2.SONY_ANDROID_TV;

            if(modelNumber.toLowerCase().contains("bdp")) return ScreenType2.BAD_DEVICE;

            // If neither condition above is hit, treat it as a Sony 2014 TV
            return ScreenType2.SONYTV_2014;

        // Renderers fall to BAD_DEVICE unless either the manufacturer and model description test
        // or the checkRule test passes.
        case MEDIA_RENDERER:
            if (manufacturer.toLowerCase().contains("lg") && modelDescription.toLowerCase().contains("netcast")) return ScreenType2.LG_NETCAST;

            if(checkRule(ScreenType2.XBOX_ONE)) return ScreenType2.XBOX_ONE;
            return ScreenType2.BAD_DEVICE;

        case ECP: return ScreenType2.ROKU;
        case WAN_DEVICE: return ScreenType2.WAN_DEVICE;
        case WIFI_DEVICE: return ScreenType2.WIFI_DEVICE;

        default: return ScreenType2.UNKNOWN;
        }

    }

    @Override
    public JSONObject toJson()
    {
        // Starts from the base class JSON and adds the SSDP fields. Any exception is logged, and
        // the object as filled so far is returned.
        JSONObject retval = super.toJson();

        try
        {
            retval.put(SEARCH_TARGET_KEY, this.searchTarget);
            retval.put(USN_KEY, this.usn);
            retval.put(XML_URL_KEY, this.xmlUrl);
            retval.put(CONTROL_URL_KEY, this.controlUrl);
            
            retval.put(SERVER_KEY, this.server);
            
        }
        catch (Exception e)
        {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }

        return retval;
    }

    @Override
    public void readJson(JSONObject aJsonObj)
    {
        // getString throws for a missing key, so fields later in the order than the missing one
        // keep their prior values, and only a warning is logged.
        super.readJson(aJsonObj);

        try
        {
            this.searchTarget = aJsonObj.getString(SEARCH_TARGET_KEY);
            this.server = aJsonObj.getString(SERVER_KEY);
            this.usn = aJsonObj.getString(USN_KEY);
            this.xmlUrl = aJsonObj.getString(XML_URL_KEY);
            this.controlUrl = aJsonObj.getString(CONTROL_URL_KEY);
        }
        catch(Exception e)
        {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    @Override
    public String formatRowLong() {
        // The field itself is overwritten with "NULL" when unset, because substring is called on
        // it below.
        if (internalMapId == null) {internalMapId = "NULL";}
        // Each column is cut to its width with substring(0, min(length, width)); for example, a
        // 30-character friendly name keeps its first 20. xmlUrl is printed in full, padded to at
        // least 15, and the line ends in a newline.
        return String.format(
                "%-3s %-20s %-15s %-45s %-20s %-20s "
                        + "%-15s %-15s %-15s %-15s %-15s %-15s\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),

                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                searchTarget.substring(0, Math.min(searchTarget.length(), 45)),

                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),

                modelNumber.substring(0, Math.min(modelNumber.length(), 15)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                serviceUuid.substring(0, Math.min(serviceUuid.length(), 15)),
                xmlUrl
        );
    }

    @Override
    public String toDetailedString()
    {
        StringBuilder builder = new StringBuilder();
        
        builder.append(super.toDetailedString()).append("\n")

                .append("[ST             ] ").append(this.searchTarget).append("\n")
                .append("[USN            ] ").append(this.usn).append("\n")
                .append("[IP             ] ").append(this.ipAddress).append("\n")
                .append("[Server         ] ").append(this.server).append("\n")
                .append("[URL            ] ").append(this.xmlUrl).append("\n")
                .append("---")
                .append("\n[ControlURL     ] ").append(this.controlUrl)
                .append("\n-----------------");
 
        return builder.toString();
    }
    
    /**
     * Builds a fresh DeviceFilterFactory on each call and asks AllowedDeviceFilter whether this
     * service passes the filters for the given type.
     */
    public final Boolean checkRule(ScreenType2 model){
   	    Boolean result = AllowedDeviceFilter.isServiceAllowed(this, model, new DeviceFilterFactory().getFilters(model));
   	    return result;
    }
}
