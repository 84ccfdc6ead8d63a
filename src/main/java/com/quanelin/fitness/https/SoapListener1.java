package com.quanelin.fitness.https;

import org.ksoap2.serialization.SoapObject;

public interface SoapListener1 {
    void onSoapResponse(SoapObject response,int webservicetag);
    void onSoapError(String error);
}
