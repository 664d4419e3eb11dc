/*
 * Unit tests that build HTTPRequest objects straight from header bytes and a millisecond
 * timestamp, then check what the getters are expected to parse from them. They cover the request
 * line, the URL built from the path and the Host header, the date, the content headers and the
 * connection flags. They also check the fallbacks for headers that are missing or malformed, and
 * for lines that are not requests.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HTTPRequestTest {
  private static HTTPRequest request(String header) {
    // 1700000000250L is epoch milliseconds, and the first test expects getDate() to give it back
    // unchanged.
    return new HTTPRequest(header.getBytes(), 1700000000250L);
  }

  @Test
  public void readsTheHeaderOfARequest() {
    HTTPRequest httpRequest = request("GET /index.html?q=1 HTTP/1.1\r\n"
        + "Host: example.org:8080\r\n"
        + "Content-Type: text/html; charset=utf-8\r\n"
        + "Content-Length: 42\r\n"
        + "Content-Encoding: gzip\r\n"
        + "Transfer-Encoding: chunked\r\n"
        + "Connection: Keep-Alive\r\n\r\n");
    // The line is trimmed before comparing, so the assertion holds whether or not getFirstLine()
    // keeps the trailing CRLF.
    assertEquals("GET /index.html?q=1 HTTP/1.1", httpRequest.getFirstLine().trim());
    assertTrue(httpRequest.isRequest());
    assertEquals("http://example.org:8080/index.html?q=1", httpRequest.getRequestURL());
    assertEquals(1700000000250L, httpRequest.getDate().getTime());
    assertEquals("text/html; charset=utf-8", httpRequest.getContentType());
    // The charset parameter after the semicolon is not expected to stop text/html from counting as
    // text.
    assertTrue(httpRequest.isText());
    assertEquals(42, httpRequest.getContentLength());
    assertEquals("gzip", httpRequest.getContentEncoding());
    assertTrue(httpRequest.isGZipped());
    assertTrue(httpRequest.isChunked());
    assertTrue(httpRequest.hasConnectionKeepAlive());
    assertFalse(httpRequest.hasConnectionClose());
  }

  @Test
  public void headersThatAreMissingOrNotNumbersGiveDefaults() {
    // "many" cannot be parsed as a number, and the test expects getContentLength() to fall back to
    // 0 rather than throw.
    HTTPRequest httpRequest = request("POST /submit HTTP/1.1\r\nContent-Length: many\r\nConnection: close\r\n\r\n");
    assertTrue(httpRequest.isRequest());
    assertEquals(0, httpRequest.getContentLength());
    // Headers absent from the request are expected as empty strings, not null.
    assertEquals("", httpRequest.getContentType());
    assertFalse(httpRequest.isText());
    assertEquals("", httpRequest.getContentEncoding());
    assertFalse(httpRequest.isGZipped());
    assertFalse(httpRequest.isChunked());
    assertTrue(httpRequest.hasConnectionClose());
    assertFalse(httpRequest.hasConnectionKeepAlive());
  }

  @Test
  public void onlyGetAndPostAreRequests() {
    // A status line and a PUT are both expected not to count as requests, so only GET and POST do.
    assertFalse(request("HTTP/1.1 200 OK\r\n").isRequest());
    assertFalse(request("PUT /x HTTP/1.1\r\n").isRequest());
    // Without a request line to take a path from, no URL is expected, even though a Host header is
    // present.
    assertNull(request("HTTP/1.1 200 OK\r\nHost: example.org\r\n").getRequestURL());
    assertEquals("", request("").getFirstLine());
  }

  @Test
  public void scriptsTextAndHtmlAreText() {
    // The match is expected to ignore case (TEXT/plain) and to take in script and xhtml types,
    // while image/png is not text.
    assertTrue(request("Content-Type: application/javascript\r\n").isText());
    assertTrue(request("Content-Type: TEXT/plain\r\n").isText());
    assertTrue(request("Content-Type: application/xhtml+xml\r\n").isText());
    assertFalse(request("Content-Type: image/png\r\n").isText());
  }
}
