// Stand-in for Jpcap's JpcapCaptor (Jpcap is served by no registry here): reads a capture file through pcap4j,
// which hands on to libpcap for the file and the BPF filter.
package jpcap;

import java.io.EOFException;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.concurrent.TimeoutException;

import jpcap.packet.Packet;
import jpcap.packet.TCPPacket;

import org.pcap4j.core.BpfProgram.BpfCompileMode;
import org.pcap4j.core.NotOpenException;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapNativeException;
import org.pcap4j.core.Pcaps;
import org.pcap4j.packet.IpPacket;
import org.pcap4j.packet.TcpPacket;

public class JpcapCaptor {
  private final PcapHandle handle;

  private JpcapCaptor(PcapHandle handle) {
    this.handle = handle;
  }

  public static JpcapCaptor openFile(String path) throws IOException {
    try {
      return new JpcapCaptor(Pcaps.openOffline(path));
    } catch (PcapNativeException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public void setFilter(String condition, boolean optimize) throws IOException {
    try {
      handle.setFilter(condition, optimize ? BpfCompileMode.OPTIMIZE : BpfCompileMode.NONOPTIMIZE);
    } catch (PcapNativeException | NotOpenException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /** Hands count packets that pass the filter to the receiver; -1 reads to the end of the file. */
  public void loopPacket(int count, PacketReceiver receiver) throws IOException {
    for (int i = 0; count < 0 || i < count; i++) {
      org.pcap4j.packet.Packet raw;
      try {
        raw = handle.getNextPacketEx();
      } catch (EOFException e) {
        return;
      } catch (PcapNativeException | NotOpenException | TimeoutException e) {
        throw new IOException(e.getMessage(), e);
      }
      receiver.receivePacket(convert(raw, handle.getTimestamp()));
    }
  }

  private static Packet convert(org.pcap4j.packet.Packet raw, Timestamp time) {
    IpPacket ip = raw.get(IpPacket.class);
    TcpPacket tcp = raw.get(TcpPacket.class);
    Packet packet;
    // Only packets with both an IP and a TCP header become a TCPPacket in this stub. Any other
    // packet becomes a plain Packet whose data is the whole raw frame, unlike Jpcap, which gives
    // typed packets such as UDPPacket and keeps headers out of data.
    if (ip != null && tcp != null) {
      TCPPacket tcpPacket = new TCPPacket();
      tcpPacket.src_ip = ip.getHeader().getSrcAddr();
      tcpPacket.dst_ip = ip.getHeader().getDstAddr();
      TcpPacket.TcpHeader header = tcp.getHeader();
      tcpPacket.src_port = header.getSrcPort().valueAsInt();
      tcpPacket.dst_port = header.getDstPort().valueAsInt();
      tcpPacket.sequence = header.getSequenceNumberAsLong();
      tcpPacket.syn = header.getSyn();
      tcpPacket.fin = header.getFin();
      tcpPacket.rst = header.getRst();
      if (tcp.getPayload() != null) {
        tcpPacket.data = tcp.getPayload().getRawData();
      }
      packet = tcpPacket;
    } else {
      packet = new Packet();
      packet.data = raw.getRawData();
    }
    packet.sec = time.getTime() / 1000;
    packet.usec = time.getNanos() / 1000;
    return packet;
  }

  public void close() {
    handle.close();
  }
}
