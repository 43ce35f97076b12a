/*
 * Turns a Volley request into an Apache HttpClient request and sends it through the client given
 * to the constructor. performRequest builds the method-specific request with createHttpRequest,
 * then copies the extra headers and the request's own headers onto it. It then calls the
 * onPrepareRequest hook, sets the two timeouts and calls execute. POST, PUT and PATCH bodies are
 * wrapped as byte-array entities, and PATCH is built from the nested HttpPatch type.
 */
package com.google.android.gms.b;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientStack implements HttpStack {
   protected final HttpClient client;

   public HttpClientStack(HttpClient client) {
      this.client = client;
   }

   /**
    * Attaches request.getBody() as the entity; a null body leaves the request without an entity
    * while the Content-Type header added by the caller stays. An AuthFailureError from getBody
    * passes up to performRequest.
    */
   private static void setEntityIfBodyNotNull(HttpEntityEnclosingRequestBase enclosingRequest, Request<?> request)
         throws AuthFailureError {
      byte[] body = request.getBody();
      if(body != null) {
         enclosingRequest.setEntity(new ByteArrayEntity(body));
      }

   }

   /**
    * Copies every entry with setHeader, which replaces an existing header of the same name instead
    * of adding a second one; headers must not be null, since keySet() is called on it.
    */
   private static void setHeaders(HttpUriRequest request, Map<String, String> headers) {
      Iterator<String> keyIterator = headers.keySet().iterator();

      while(keyIterator.hasNext()) {
         String key = keyIterator.next();
         request.setHeader(key, headers.get(key));
      }

   }

   /**
    * Maps the int code from request.getMethod() to an HTTP method; any code outside -1 to 7 throws
    * IllegalStateException.
    */
   static HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> additionalHeaders)
         throws AuthFailureError {
      HttpUriRequest httpRequest;
      byte[] postBody;
      switch(request.getMethod()) {
      case -1:
         // Under code -1 a non-null body makes a POST with the Content-Type from
         // getPostBodyContentType(); a null body falls back to a GET.
         postBody = request.getPostBody();
         if(postBody != null) {
            HttpPost postWithBody = new HttpPost(request.getUrl());
            postWithBody.addHeader("Content-Type", request.getPostBodyContentType());
            postWithBody.setEntity(new ByteArrayEntity(postBody));
            httpRequest = postWithBody;
         } else {
            httpRequest = new HttpGet(request.getUrl());
         }
         break;
      case 0:
         httpRequest = new HttpGet(request.getUrl());
         break;
      case 1:
         HttpPost post = new HttpPost(request.getUrl());
         // POST, PUT and PATCH take Content-Type from getBodyContentType, whereas the -1 case uses
         // getPostBodyContentType.
         post.addHeader("Content-Type", request.getBodyContentType());
         setEntityIfBodyNotNull(post, request);
         httpRequest = post;
         break;
      case 2:
         HttpPut put = new HttpPut(request.getUrl());
         put.addHeader("Content-Type", request.getBodyContentType());
         setEntityIfBodyNotNull(put, request);
         httpRequest = put;
         break;
      case 3:
         httpRequest = new HttpDelete(request.getUrl());
         break;
      case 4:
         httpRequest = new HttpHead(request.getUrl());
         break;
      case 5:
         httpRequest = new HttpOptions(request.getUrl());
         break;
      case 6:
         httpRequest = new HttpTrace(request.getUrl());
         break;
      case 7:
         HttpPatch patch = new HttpPatch(request.getUrl());
         patch.addHeader("Content-Type", request.getBodyContentType());
         setEntityIfBodyNotNull(patch, request);
         httpRequest = patch;
         break;
      default:
         throw new IllegalStateException("Unknown request method.");
      }

      return httpRequest;
   }

   @Override
   public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
         throws IOException, AuthFailureError {
      HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
      // Order matters: extra headers go on first and the request's own headers second, so on a
      // name clash the request wins, e.g. extra Accept: a then request Accept: b leaves b.
      setHeaders(httpRequest, additionalHeaders);
      setHeaders(httpRequest, request.getHeaders());
      // Runs after all headers are set and before the timeouts, so a subclass sees the finished
      // headers, but any connection or socket timeout it puts in the params is overwritten below.
      this.onPrepareRequest(httpRequest);
      HttpParams params = httpRequest.getParams();
      int timeoutMs = request.getTimeoutMs();
      // Connection setup is capped at a fixed 5000 ms whatever the request asks; only the socket
      // read timeout follows getTimeoutMs().
      HttpConnectionParams.setConnectionTimeout(params, 5000);
      HttpConnectionParams.setSoTimeout(params, timeoutMs);
      return this.client.execute(httpRequest);
   }

   // Hook for subclasses to adjust the request before it is sent.
   protected void onPrepareRequest(HttpUriRequest httpUriRequest) {
   }

   // Request sent with the PATCH method.
   public static final class HttpPatch extends HttpEntityEnclosingRequestBase {
      public HttpPatch() {
      }

      /**
       * URI.create throws IllegalArgumentException for a malformed URL, which reaches the caller
       * unchecked.
       */
      public HttpPatch(String uri) {
         this.setURI(URI.create(uri));
      }

      public String getMethod() {
         return "PATCH";
      }
   }
}
