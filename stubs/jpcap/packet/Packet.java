// Stand-in for Jpcap's Packet (Jpcap is served by no registry here): captures are read through pcap4j.
package jpcap.packet;

public class Packet {
  public long sec;
  public long usec;
  public byte[] data = new byte[0];
}
