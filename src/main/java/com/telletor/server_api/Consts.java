/*
 * Holds the string constants shared by the server API code: request-type values, keys for user
 * name, password and terms acceptance, URL templates for the web service, app name and version
 * values, and the tag names read from XML responses. The URL templates contain %s placeholders, so
 * callers fill them in order with one argument per placeholder.
 */
package com.telletor.server_api;

/**
*
* Class for constants
*
*/
public class Consts {
	// Values
	public static final String AUTHRESULT = "authresult";
	public static final String COMMENT = "comment";
	public static final String ERROR = "error";
	
	/**
	 * Request-type values, one for each of authorization, user creation and configuration
	 * retrieval.
	 */
	public static final String REQUEST_TYPE_AUTHUSER = "authuser";
	public static final String REQUEST_TYPE_NEWUSER = "createuser";
	public static final String REQUEST_TYPE_GETCONFIG = "getconfig";
	
	public static final String SP_USER_NAME = "username";
	public static final String SP_USER_PASSWORD = "userpassword";
	public static final String IS_TERMS_ACCEPTED = "isTermsAccepted";
	
	

	public static final String PARTNER = "ssr";
	/**
	 * Takes four arguments in order: user name, password, email and user key.
	 */
	public static final String REQUEST_CREATEUSER_URL_NEW = "https://www.service-api.example/webservices/v2/ws.php?request=registeruser&username=%s&password=%s&email=%s&userkey=%s";
	/**
	 * The single %s comes after the fixed app name and version, so the caller passes an already
	 * joined string of extra query parameters.
	 */
	public static final String REQUEST_CREATEUSER_URL = "https://www.service-api.example/webservices/?request=createuser&appname=androidstpn&appversion=1.0.0&%s";
	/**
	 * Same as the registration template above but without the user key, so it takes three
	 * arguments.
	 */
	public static final String REQUEST_CREATEUSER_URL_NEW_TEST = "https://www.service-api.example/webservices/v2/ws.php?request=registeruser&username=%s&password=%s&email=%s";
	/**
	 * The two placeholders sit next to each other after "request=", so the second argument is
	 * joined directly onto the first with no separator.
	 */
	public static final String REQUEST_AUTHUSER_URL = "https://www.service-api.example/webservices/?request=%s%s&appname=androidstpn&appversion=1.0.0&partner=ssr";	
	
	public static final String APP_NAME ="androidstpn";
	public static final String APP_VERSION ="1.0.0";
	
	/**
	 * This name is the app name used by the v2 endpoint URLs, while APP_NAME matches the older
	 * endpoints.
	 */
	public static final String APP_NAME2 ="stvpn_and";
	public static final String APPVERSION ="2.0.0";
	
	public static final String WEBVIEW_URL ="http://www.product-site.example/";
	/**
	 * Has no placeholders and can be used as is, like CHECKVERSION.
	 */
	public static final String GETSERVERLIST="https://www.service-api.example/webservices/v2/ws.php?request=getserverlist&partner=ssr&appname=stvpn_and";
	
	public static final String CHECKVERSION="https://www.service-api.example/webservices/v2/ws.php?request=checkversion&appname=stvpn_and";
	
	//Authorize existing user
	public static final String AUTHUSER="https://www.service-api.example/webservices/v2/ws.php?request=authuser&username=%s&password=%s&partner=ssr&appname=stvpn_and";
	/**
	 * APPVERSION is concatenated at class initialization, so the URL ends with appversion=2.0.0
	 * and only user name and password remain to be formatted.
	 */
	public static final String GETCONFIG = "https://www.service-api.example/webservices/v2/ws.php?request=getconfig&username=%s&password=%s&partner=ssr&appname=stvpn_and&appversion="	+ Consts.APPVERSION;
	
	// Tags in XML	
	public static final String XML_REQUEST = "ssrwsrequest";
	public static final String XML_ACCOUNTTYPE = "accounttype";
	
	public static final String XML_VPNARGS = "vpnargs";
	public static final String XML_CA = "ca";
	public static final String XML_LATESTVERSION = "latestversion";
	public static final String XML_HTTPPROXY = "httpproxy";
	public static final String XML_HTTPPROXYPORT = "httpproxyport";
	public static final String XML_SOCKSPROXY = "socksproxy";
	public static final String XML_SOCKSPROXYPORT = "socksproxyport";
	public static final String XML_AUTH = "authorization";
	public static final String XML_APPCONFIG = "appconfig";
	/**
	 * Has the same value as XML_AUTH, so both match the same tag.
	 */
	public static final String XML_AUTHORIZATION = "authorization";
	public static final String XML_MESSAGE = "message";
	public static final String XML_SERVERLIST = "serverlist";	
}
