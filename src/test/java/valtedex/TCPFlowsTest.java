/*
 * Tests for TCPFlows and TCPFlow, fed with hand-made packets. Packets are expected to be grouped
 * into flows by their ports, with each flow's data joined in sequence order into one HTTPRequest.
 * A flow is expected to end on a FIN or an RST.
 */
package valtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static valtedex.Packets.syn;
import static valtedex.Packets.tcp;

import data.HTTPRequest;

import java.util.List;

import jpcap.packet.TCPPacket;

import org.junit.Test;

public class TCPFlowsTest {
  @Test
  public void packetsGoToTheFlowOfTheirAddressesAndPorts() throws Exception {
    TCPFlows tcpFlows = new TCPFlows();
    TCPPacket first = syn(5000, 100);
    // With sec 1700000000 and usec 250000, the request date is expected to be 1700000000250 ms,
    // taken from the flow's SYN, with microseconds cut to milliseconds.
    first.sec = 1700000000;
    first.usec = 250000;
    tcpFlows.addPacket(first);
    tcpFlows.addPacket(syn(5001, 700));
    tcpFlows.addPacket(tcp(5000, 101, "GET /a HTTP/1.1\r\n"));
    tcpFlows.addPacket(tcp(5001, 701, "GET /b HTTP/1.1\r\n"));
    // 118 is 101 plus the 17 bytes of "GET /a HTTP/1.1\r\n", so this segment continues the port
    // 5000 request even though a port 5001 packet came in between.
    tcpFlows.addPacket(tcp(5000, 118, "Host: example.org\r\n\r\n"));

    List<HTTPRequest> requests = tcpFlows.convertToHttpRequests();
    assertEquals(2, requests.size());
    assertEquals("GET /a HTTP/1.1\r\nHost: example.org\r\n\r\n", requests.get(0).toString());
    assertEquals("http://example.org/a", requests.get(0).getRequestURL());
    assertEquals(1700000000250L, requests.get(0).getDate().getTime());
    assertEquals("GET /b HTTP/1.1\r\n", requests.get(1).toString());
    // A second call is expected to give nothing, so a conversion does not hand out the same flows
    // again.
    assertTrue(tcpFlows.convertToHttpRequests().isEmpty());
  }

  @Test
  public void aRetransmissionReplacesThePacketWithItsSequenceNumber() throws Exception {
    TCPFlows tcpFlows = new TCPFlows();
    tcpFlows.addPacket(syn(5000, 100));
    // All three packets sit at sequence 101, yet the request is expected once, with the data, so
    // neither the empty segment nor the duplicate adds to it.
    tcpFlows.addPacket(tcp(5000, 101, ""));
    tcpFlows.addPacket(tcp(5000, 101, "GET / HTTP/1.1\r\n"));
    tcpFlows.addPacket(tcp(5000, 101, "GET / HTTP/1.1\r\n"));

    assertEquals("GET / HTTP/1.1\r\n", tcpFlows.convertToHttpRequests().get(0).toString());

    tcpFlows.addPacket(tcp(5000, 101, "GET / "));
    // 107 is 101 plus the 6 bytes of "GET / ", and resending the first piece afterwards must not
    // double it in the request.
    tcpFlows.addPacket(tcp(5000, 107, "HTTP/1.1\r\n"));
    tcpFlows.addPacket(tcp(5000, 101, "GET / "));
    assertEquals("GET / HTTP/1.1\r\n", tcpFlows.convertToHttpRequests().get(0).toString());
  }

  @Test
  public void aFlowIsFinishedByAFinOrARst() {
    String key = "localhost/127.0.0.1:5000-localhost/127.0.0.1:80";
    TCPFlow tcpFlow = new TCPFlow(key);
    tcpFlow.addPacket(syn(5000, 100));
    tcpFlow.addPacket(tcp(5000, 101, "GET / HTTP/1.1\r\n"));
    assertFalse(tcpFlow.isFinished());
    // The FIN sits at 117, which is 101 plus the 16 bytes of the request line.
    TCPPacket fin = tcp(5000, 117, "");
    fin.fin = true;
    tcpFlow.addPacket(fin);
    assertTrue(tcpFlow.isFinished());

    TCPFlow resetFlow = new TCPFlow(key);
    // A flow whose only packet is an RST, with no SYN before it, is still expected to count as
    // finished.
    TCPPacket rst = tcp(5000, 101, "");
    rst.rst = true;
    resetFlow.addPacket(rst);
    assertTrue(resetFlow.isFinished());
  }
}
