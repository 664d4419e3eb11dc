/*
 * Collects the TCP packets sent in one direction between two endpoints and joins their payloads
 * into one byte array. The key, built as src_ip:src_port-dst_ip:dst_port, decides which packets
 * addPacket accepts. Packets keep their arrival order, except that a repeated sequence number
 * takes the slot of the earlier packet.
 */
package valtedex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpcap.packet.TCPPacket;

public class TCPFlow {
  
  List<TCPPacket> packets = new ArrayList<TCPPacket>();
  String key = "";
  /**
   * Capture time of the first packet in epoch milliseconds; 0 means it has not been set yet.
   */
  private long millisec;
  
  public TCPFlow(String key)
  {
    this.key = key;
  }
  
  /**
   * True once any stored packet carries FIN or RST.
   */
  public boolean isFinished()
  {
    Iterator<TCPPacket> iterator = packets.iterator();
    while(iterator.hasNext()) {
      TCPPacket tcpPacket = iterator.next();
      if(tcpPacket.fin || tcpPacket.rst) {
        return true;
      }
    }
    return false;
  }

  public void addPacket(TCPPacket tcpPacket)
  {
    if(millisec==0) {
      // For example, sec 10 and usec 250000 give 10000 + 250 = 10250.
      millisec = tcpPacket.sec*1000;
      millisec += tcpPacket.usec / 1000;
    }
    String packetKey = tcpPacket.src_ip + ":" + tcpPacket.src_port + "-" + tcpPacket.dst_ip + ":" + tcpPacket.dst_port;
    if(packetKey.equals(this.key)) {
      // A retransmitted packet replaces the earlier one with the same sequence number
      TCPPacket precedingDupePacket = getTCPPacket(tcpPacket.sequence);
      if(precedingDupePacket != null) {
        packets.set(packets.indexOf(precedingDupePacket), tcpPacket);
      } else {
        packets.add(tcpPacket);
      }
    }
  }
  
  private TCPPacket getTCPPacket(long sequence) {
    Iterator<TCPPacket> iterator = packets.iterator();
    while(iterator.hasNext()) {
      TCPPacket tcpPacket = iterator.next();
      if(tcpPacket.sequence == sequence) {
        return tcpPacket;
      }
    }
    return null;
  }

  public long getMillisec() {
    return millisec;
  }

  public byte[] getData()
  {
    return getData(packets);
  }
  
  /**
   * Sums the sizes first, then copies the payloads in list order. A flow of 5000000 bytes or more
   * gives an empty array instead.
   */
  private byte[] getData(List<TCPPacket> packets)
  {
    int dataSize=0;
    Iterator<TCPPacket> iterator = packets.iterator();
    while(iterator.hasNext()) {
      TCPPacket tcpPacket = iterator.next();
        dataSize += tcpPacket.data.length;
    }
    int i=0;
    if(dataSize < 5000000) {
      byte[] totalData = new byte[dataSize];
      iterator = packets.iterator();
      while(iterator.hasNext()) {
        TCPPacket tcpPacket = iterator.next();
        byte[] data = tcpPacket.data;
        for(byte b : data) {
          totalData[i] = b;
          i++;          
        }
      }
      return totalData;
    }
    return new byte[0];
  }

  public void output() {
    byte[] data = getData();
    for(byte b : data) {
      System.out.print((char)b);
    }
  }
}
