/*
 * Test helper that builds jpcap TCPPackets by hand, so the flow and tree tests need no capture
 * file. Every packet runs from loopback to loopback, from the given port to port 80, and syn()
 * sets the SYN flag on an empty segment.
 */
package valtedex;

import java.net.InetAddress;

import jpcap.packet.TCPPacket;

/** Makes TCP packets from a loopback client port to port 80, for the tests. */
class Packets {
  static TCPPacket tcp(int srcPort, long sequence, String data) {
    TCPPacket tcpPacket = new TCPPacket();
    tcpPacket.src_ip = InetAddress.getLoopbackAddress();
    tcpPacket.dst_ip = InetAddress.getLoopbackAddress();
    tcpPacket.src_port = srcPort;
    tcpPacket.dst_port = 80;
    tcpPacket.sequence = sequence;
    tcpPacket.data = data.getBytes();
    return tcpPacket;
  }

  static TCPPacket syn(int srcPort, long sequence) {
    TCPPacket tcpPacket = tcp(srcPort, sequence, "");
    tcpPacket.syn = true;
    return tcpPacket;
  }
}
