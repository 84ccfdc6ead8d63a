/*
 * Performs one SOAP 1.1 call through ksoap2 on its own thread and hands the result to a
 * SoapListener. run() wraps the prepared request object in an envelope and posts it to the URL
 * with the given SOAP action. It then passes the response object with the caller's tag to
 * onSoapResponse. Any exception instead goes to onSoapError as "No data found". Callbacks run on
 * this worker thread.
 */
package com.quanelin.fitness.https;

import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapData extends Thread{
    private SoapListener listener;
    private String soapAction;
    private String methodName;
    private String namespace;
    private String url;
    private SoapObject soapParams;
    private int webServiceTag;

    public SoapData(String soapAction, String methodName, String namespace,
                    String url, SoapObject soapParams,SoapListener listener,int webServiceTag) {
        Log.e("entered", "entered");
        this.soapAction = soapAction;
        this.methodName = methodName;
        this.namespace = namespace;
        this.url = url;
        this.soapParams = soapParams;
        this.listener = listener;
        this.webServiceTag=webServiceTag;
        Log.e("soapAction", "soapAction  " + this.soapAction);
    }

    public void run() {
        Looper.prepare();
        try {

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // Makes ksoap2 encode the request in the style .NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapParams);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
            androidHttpTransport.call(soapAction, envelope);
            // A response that is not a SoapObject, such as a plain value, fails this cast and is
            // reported as an error, as is a SOAP fault thrown by call().
            SoapObject soapObject = (SoapObject) envelope.getResponse();
            sendResponse(soapObject, webServiceTag);
        }
        catch (IOException e) {
            e.printStackTrace();

            sendError("No data found");
        }
        catch (Exception e) {
            e.printStackTrace();

            sendError("No data found");
        }
    }

    /**
     * Passes the field webServiceTag, not the parameter; run() supplies the same value, so the
     * result matches.
     */
    private void sendResponse(SoapObject soapObject,int webservicetag) {
        if (listener != null)
            listener.onSoapResponse(soapObject,webServiceTag);
        else {
                Log.e("response", "response" + soapObject);
        }

    }

    private void sendError(String error) {
        if (listener != null)
            listener.onSoapError(error);
        else {
                Log.e("error", "error" + error);
        }

    }
}
