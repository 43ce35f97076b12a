package com.google.android.gms.b;

import java.util.Map;

/**
 * A request that ks sends: method code (-1 to 7), URL, headers, body with its content type, and
 * the read timeout in milliseconds.
 */
public class it<T> {
   private final int method;
   private final String url;
   private final Map<String, String> headers;
   private final byte[] body;
   private final String bodyContentType;
   private final int timeoutMs;

   public it(int method, String url, Map<String, String> headers, byte[] body, String bodyContentType, int timeoutMs) {
      this.method = method;
      this.url = url;
      this.headers = headers;
      this.body = body;
      this.bodyContentType = bodyContentType;
      this.timeoutMs = timeoutMs;
   }

   // The request's own headers.
   public Map<String, String> a() {
      return this.headers;
   }

   // The method code that ks maps to an HTTP method.
   public int b() {
      return this.method;
   }

   public String d() {
      return this.url;
   }

   // Content type and body of a code -1 request, which ks sends as a POST when the body is set.
   public String j() {
      return this.n();
   }

   public byte[] k() {
      return this.o();
   }

   public String n() {
      return this.bodyContentType;
   }

   // May be null: ks then sends no entity.
   public byte[] o() {
      return this.body;
   }

   public int r() {
      return this.timeoutMs;
   }
}
