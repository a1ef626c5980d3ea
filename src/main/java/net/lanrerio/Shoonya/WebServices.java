/*
 * Wraps calls to one SOAP web service through ksoap2, one public method per remote operation, each
 * returning the reply as a string. Every method follows the same sequence: build a SoapObject
 * named for the operation in the shared namespace, attach its arguments as named PropertyInfo
 * entries, wrap it in a SOAP 1.1 envelope flagged for .NET, send it over HttpTransportSE with a
 * 60-second timeout, and turn the response into text. None of the methods throws for transport or
 * fault errors. Each one catches the exception and returns a string beginning with "Error : ", so
 * callers tell failure from data by that prefix. The calls block the calling thread, so on Android
 * a caller runs them off the main thread, as lastfifty does in a background task.
 */
package net.lanrerio.Shoonya;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServices {
    /**
     * Holds the PropertyInfo being built for the current argument. Only CallJson uses it and
     * replaces it for each argument; the other methods build theirs in locals.
     */
    PropertyInfo pi;

    /**
     * Calls any two-integer operation by name. The SOAP action is the namespace with methodName
     * appended, and the arguments go out as properties "a" and "b" typed Integer. methodName must
     * match a server operation exactly, because it serves both as the request element name and in
     * the action header.
     */
    public String CallJson(int a, int b, String methodName) {


        String SOAP_ACTION = "http://tempuri.org/" + methodName;
        String OPERATION_NAME = methodName;
        String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        String SOAP_ADDRESS = "https://quizservice.example/WebService.asmx";

        SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
        // Each argument needs a fresh PropertyInfo because addProperty keeps a reference to the
        // object. Reusing one instance would add it twice, so both entries would carry the last
        // name and value.
        pi = new PropertyInfo();
        pi.setName("a");
        pi.setValue(a);
        pi.setType(Integer.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("b");
        pi.setValue(b);
        pi.setType(Integer.class);
        Request.addProperty(pi);


        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet set, ksoap2 writes the request so its parameters sit in the operation's
        // namespace, which is the form ASP.NET services bind by name.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        // The second argument is the timeout in milliseconds: 60000 is 60 seconds. Setting debug
        // keeps the raw request and response text on the transport object for inspection.
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS, 60000);
        httpTransport.debug = true;
        Object response = null;
        try {
            // call blocks until the reply arrives or fails. On success the envelope holds the
            // parsed body, and getResponse returns its result value.
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            response = soapEnvelope.getResponse();
            httpTransport.debug = true;
        } catch (Exception exception) {
            // Any failure, whether network, timeout, SOAP fault or parse error, is turned into
            // text so the method returns instead of throwing. The "Error : " prefix is what
            // callers check.
            response = "Error : " + exception.toString();

        }
        return response.toString();
    }


    /**
     * Sends an empty request element, since this operation takes no arguments, and returns the
     * reply text or an "Error : " string.
     */
    public String GetUserKey() {


        String SOAP_ACTION = "http://tempuri.org/GetUserKey";
        String OPERATION_NAME = "GetUserKey";
        String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        String SOAP_ADDRESS = "https://quizservice.example/WebService.asmx";

        SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS, 60000);
        httpTransport.debug = true;
        Object response = null;
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            response = soapEnvelope.getResponse();
            httpTransport.debug = true;
        } catch (Exception exception) {
            response = "Error : " + exception.toString();

        }
        return response.toString();
    }

    /**
     * Sends the key as the string property "userkey" to GetUserStats. Despite the JSON in the
     * method name, it returns the reply text unchanged and leaves parsing to the caller.
     */
    public String GetUserStatsJSON(String userkey) {

        String SOAP_ACTION = "http://tempuri.org/GetUserStats";
        String OPERATION_NAME = "GetUserStats";
        String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        String SOAP_ADDRESS = "https://quizservice.example/WebService.asmx";

        SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
        PropertyInfo myPi = new PropertyInfo();
        myPi.setName("userkey");
        myPi.setValue(userkey);
        myPi.setType(String.class);
        Request.addProperty(myPi);


        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS, 60000);
        httpTransport.debug = true;
        Object response = null;
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            response = soapEnvelope.getResponse();
            httpTransport.debug = true;
        } catch (Exception exception) {
            response = "Error : " + exception.toString();

        }
        return response.toString();

    }

    /**
     * Uses the same request shape as GetUserStatsJSON, sending "userkey" to GetUserQuestionAnswer
     * and returning the reply text untouched.
     */
    public String GetUserQuestionAnswerJSON(String userkey) {

        String SOAP_ACTION = "http://tempuri.org/GetUserQuestionAnswer";
        String OPERATION_NAME = "GetUserQuestionAnswer";
        String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        String SOAP_ADDRESS = "https://quizservice.example/WebService.asmx";

        SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
        PropertyInfo myPi = new PropertyInfo();
        myPi.setName("userkey");
        myPi.setValue(userkey);
        myPi.setType(String.class);
        Request.addProperty(myPi);


        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS, 60000);
        httpTransport.debug = true;
        Object response = null;
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            response = soapEnvelope.getResponse();
            httpTransport.debug = true;
        } catch (Exception exception) {
            response = "Error : " + exception.toString();

        }
        return response.toString();

    }

    /**
     * The property here is named "userKey" with a capital K, unlike the "userkey" of the other
     * per-user calls. SOAP binding matches names exactly, so this spelling has to agree with the
     * server's parameter name. lastfifty parses the returned text as a JSON array.
     */
    public String GetUserLastFiftyQuestionsJSON(String userkey) {

        String SOAP_ACTION = "http://tempuri.org/GetUserLastFiftyQuestions";
        String OPERATION_NAME = "GetUserLastFiftyQuestions";
        String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        String SOAP_ADDRESS = "https://quizservice.example/WebService.asmx";

        SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
        PropertyInfo myPi = new PropertyInfo();
        myPi.setName("userKey");
        myPi.setValue(userkey);
        myPi.setType(String.class);
        Request.addProperty(myPi);


        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS, 60000);
        httpTransport.debug = true;
        Object response = null;
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            response = soapEnvelope.getResponse();
            httpTransport.debug = true;
        } catch (Exception exception) {
            response = "Error : " + exception.toString();

        }
        return response.toString();

    }

    /**
     * Sends five string properties in this order. Every value, including the two times, travels as
     * a string, so the caller does the formatting and the server does the parsing.
     */
    public String SubmitUserAnswersJSON(String userKey, String questionID, String optionID, String displayTime, String submitTime) {

        String SOAP_ACTION = "http://tempuri.org/SubmitUserAnswers";
        String OPERATION_NAME = "SubmitUserAnswers";
        String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        String SOAP_ADDRESS = "https://quizservice.example/WebService.asmx";

        SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
        PropertyInfo myPi = new PropertyInfo();
        myPi.setName("userKey");
        myPi.setValue(userKey);
        myPi.setType(String.class);
        Request.addProperty(myPi);

        myPi = new PropertyInfo();
        myPi.setName("questionID");
        myPi.setValue(questionID);
        myPi.setType(String.class);
        Request.addProperty(myPi);

        myPi = new PropertyInfo();
        myPi.setName("optionID");
        myPi.setValue(optionID);
        myPi.setType(String.class);
        Request.addProperty(myPi);


        myPi = new PropertyInfo();
        myPi.setName("displayTime");
        myPi.setValue(displayTime);
        myPi.setType(String.class);
        Request.addProperty(myPi);


        myPi = new PropertyInfo();
        myPi.setName("submitTime");
        myPi.setValue(submitTime);
        myPi.setType(String.class);
        Request.addProperty(myPi);


        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS, 60000);
        httpTransport.debug = true;
        Object response = null;
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            response = soapEnvelope.getResponse();
            httpTransport.debug = true;
        } catch (Exception exception) {
            response = "Error : " + exception.toString();

        }
        return response.toString();

    }

    /**
     * Sends the user key together with a push registration token, both as strings, and returns the
     * server's reply text.
     */
    public String InsertGCMregistrationJSON(String userkey, String gcmRegistration) {

        String SOAP_ACTION = "http://tempuri.org/InsertGCMregistration";
        String OPERATION_NAME = "InsertGCMregistration";
        String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        String SOAP_ADDRESS = "https://quizservice.example/WebService.asmx";

        SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
        PropertyInfo myPi = new PropertyInfo();
        myPi.setName("userkey");
        myPi.setValue(userkey);
        myPi.setType(String.class);
        Request.addProperty(myPi);

        myPi = new PropertyInfo();
        myPi.setName("gcmRegistration");
        myPi.setValue(gcmRegistration);
        myPi.setType(String.class);
        Request.addProperty(myPi);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS, 60000);
        httpTransport.debug = true;
        Object response = null;
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            response = soapEnvelope.getResponse();
            httpTransport.debug = true;
        } catch (Exception exception) {
            response = "Error : " + exception.toString();

        }
        return response.toString();

    }
}
