package com.google.android.gms.b;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface HttpStack {
   /**
    * Executes the request with extra headers; I/O failures surface as IOException, and a request
    * that cannot give its headers or body throws AuthFailureError.
    */
   HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
         throws IOException, AuthFailureError;
}
