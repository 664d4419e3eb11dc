// Stand-in for Jpcap's TCPPacket (Jpcap is served by no registry here): captures are read through pcap4j.
package jpcap.packet;

import java.net.InetAddress;

public class TCPPacket extends Packet {
  public InetAddress src_ip;
  public InetAddress dst_ip;
  public int src_port;
  public int dst_port;
  public long sequence;
  public boolean syn;
  public boolean fin;
  public boolean rst;
}
