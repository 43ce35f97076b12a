package com.google.android.gms.b;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface ku {
   /**
    * Executes the request with extra headers; I/O failures surface as IOException.
    */
   HttpResponse a(it<?> request, Map<String, String> additionalHeaders) throws IOException;
}
