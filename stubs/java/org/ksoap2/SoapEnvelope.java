// Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: only the members the
// project calls, written for this project. A SOAP envelope: version and the bodies sent and received.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV_11 = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Body received by the last call. */
    public Object bodyIn;
    /** Body to send. */
    public Object bodyOut;

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
