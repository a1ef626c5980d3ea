/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (not served by any registry that can
 * be reached here): holds the request going out and the result coming back, which
 * HttpTransportSE writes and reads as SOAP 1.1.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public final int version;
    public boolean dotNet;
    public SoapObject bodyOut;
    /** The text of the operation's result element, set by HttpTransportSE.call. */
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return bodyIn;
    }
}
