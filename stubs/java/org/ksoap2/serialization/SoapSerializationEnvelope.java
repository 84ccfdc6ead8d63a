/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (the library is not served here).
 * Holds the request object and, after HttpTransportSE.call, the reply's body element.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Write the request's parameters in the method's namespace, as an ASMX service expects. */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the method's response element: the method's result. */
    public Object getResponse() {
        SoapObject response = (SoapObject) bodyIn;
        return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }
}
