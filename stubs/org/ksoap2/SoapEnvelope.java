/*
 * Stand-in for ksoap2-android's SoapEnvelope (not served by any registry that can be reached
 * here): the base of SoapSerializationEnvelope, with the SOAP version constant that the app uses.
 */
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1, the version that HttpTransportSE speaks. */
    public static final int VER11 = 110;
}
