/*
 * Tests that read a loopback capture from the test resources through ValteDexPcap. The GET and the
 * POST to port 8080 are expected as requests, in capture order, and the GET to port 9090 is
 * expected to be left out. A file that does not exist is expected to make the constructor throw
 * ValteDexException.
 */
package valtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.HTTPRequest;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class ValteDexPcapTest {
  @Test
  public void readsTheHttpRequestsOfACaptureAndLeavesOtherPortsOut() throws Exception {
    // Loopback capture: a GET and a POST to port 8080 on separate connections, and a GET to port 9090.
    List<HTTPRequest> requests = new ValteDexPcap(new File("src/test/resources/requests.pcap")).getHTTPRequests();
    assertEquals(2, requests.size());
    HTTPRequest get = requests.get(0);
    // Each URL takes its host from its own Host header, which is why the two requests to the same
    // server differ in host.
    assertEquals("http://localhost:8080/index.html?q=1", get.getRequestURL());
    assertTrue(get.hasConnectionClose());
    HTTPRequest post = requests.get(1);
    assertEquals("http://127.0.0.1:8080/submit", post.getRequestURL());
    assertEquals("application/json", post.getContentType());
    // {"name":"valtedex"} is 19 bytes, matching Content-Length, and toString() is expected to keep
    // this body after the header.
    assertEquals(19, post.getContentLength());
    assertTrue(post.toString().endsWith("{\"name\":\"valtedex\"}"));
    assertFalse(post.hasConnectionClose());
  }

  @Test(expected = ValteDexException.class)
  public void aMissingFileGivesValteDexException() throws Exception {
    new ValteDexPcap(new File("src/test/resources/missing.pcap"));
  }
}
