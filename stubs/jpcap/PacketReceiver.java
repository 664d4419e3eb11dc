// Stand-in for Jpcap's PacketReceiver (Jpcap is served by no registry here): captures are read through pcap4j.
package jpcap;

import jpcap.packet.Packet;

public interface PacketReceiver {
  void receivePacket(Packet packet);
}
