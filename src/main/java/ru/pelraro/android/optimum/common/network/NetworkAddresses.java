/*
 * Turns text into lists of NetworkAddress values and back, and validates host and port text.
 * parseAddressesString scans the text with one regex and can reorder or filter the result by
 * site-local status through isLocalAddress. makeAddressesString writes a list in a form the parser
 * reads back. checkAddress and checkPort only return yes or no.
 */
package ru.pelraro.android.optimum.common.network;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.util.Convert;

/**
 * Преобразователь IP адресов и портов
 */
public class NetworkAddresses {

	public NetworkAddresses() {}

	/**
	 * Group 1 is a run of host characters, and group 2 is an optional port after ':' or ';'. Up to
	 * two more ':digits' parts are consumed and ignored. Any character outside the host set ends a
	 * match, so find() moves on to the next address.
	 */
	private final static Pattern PATTERN = Pattern.compile("([a-zA-Z0-9!@%&(){}'_.~-]+)(?:(?::|;)([0-9]+))?(?::[0-9]+)?(?::[0-9]+)?");
	@NonNull
	public final static ArrayList<NetworkAddress> parseAddressesString(String str, Boolean localsFirst)
	{
		ArrayList<NetworkAddress> result = new ArrayList<NetworkAddress>();
		if (str == null || str.isEmpty()) {
			return result;
		}

		Matcher m = PATTERN.matcher(str);
		while(m.find()) {
			String strIP   = m.group(1),
				   strPort = m.group(2);
			// A missing port becomes 0, because Convert.toInteger falls back to 0 on empty text.
			if (strPort == null)
				strPort = new String();

			int port = Convert.toInteger(strPort);
			result.add(new NetworkAddress(strIP, port));
		}

		// null keeps parse order. true puts site-local addresses first and the others after. false
		// keeps only the addresses that are not site-local.
		if (localsFirst == null) {
			return result;
		}
        ArrayList<NetworkAddress> res = new ArrayList<NetworkAddress>();
        if (localsFirst) {
            for(NetworkAddress na: result)
                if (isLocalAddress(na.getAddress()))
                    res.add(na);
        }
        for(NetworkAddress na: result)
            if (!isLocalAddress(na.getAddress()))
                res.add(na);
		return res;
	}
    @NonNull
    public final static String makeAddressesString(ArrayList<NetworkAddress> addresses)
    {
    	if (addresses==null)
    		return "";

        // Each non-empty address gets a trailing ';'. For example, a:1 and b:2 give "a:1;b:2;",
        // which parseAddressesString reads back as the same two addresses.
        StringBuilder result = new StringBuilder(150);
        for(NetworkAddress na: addresses) {
            String addr = na.toString();
            result.append(addr);
            if (!addr.isEmpty()) {
                result.append(";");
            }
        }
        return result.toString();
    }

	public final static boolean checkAddress(String str) {

        if (str == null) {
            return false;
        }

		Pattern notAllowFirstChar = Pattern.compile("[^ <>;:\"*+=\\\\|?,]*");
		Pattern allowAllChars = Pattern.compile("[a-zA-z\\d!@#$%_&()\\-_'{}.~]*");
        Pattern digital = Pattern.compile("[\\d]*");
        Pattern digitalDot = Pattern.compile("[\\d.]*");
        Pattern domainPattern = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
        											"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

		Matcher m1 = notAllowFirstChar.matcher(str);
		Matcher m2 = allowAllChars.matcher(str);
        Matcher m3 = digital.matcher(str);
        Matcher m4 = digitalDot.matcher(str);
        Matcher m5 = domainPattern.matcher(str);

		return  (m1.matches() &
                 m2.matches() &
                 ((m3.matches())?
                     false: true) &
                 ((m4.matches())?
                     false: true)) | m5.matches();
	}

	public final static boolean checkPort(String str) {
		try {
			int port = Integer.parseInt(str);
			// Accepts 1 to 65535. Null or non-numeric text throws inside parseInt and gives false.
			return  (port>0)&&(port<=0xFFFF)?true:false;
		} catch(Exception ex) {
			return false;
		}
	}

    public static boolean isLocalAddress(String addr) {
        try {
            // A host name is resolved, which may need a DNS lookup, and any failure counts as not
            // local.
            InetAddress a = InetAddress.getByName(addr);
            return a.isSiteLocalAddress();
        } catch (Exception e) {
        }
        return false;
    }
}
