/*
 * Reads a saved capture file and turns its TCP traffic sent to common web and proxy ports into
 * HTTPRequest objects. The constructor does all the work. jpcap replays each filtered packet into
 * receivePacket, which hands TCP packets to TCPFlows, and once the file is used up the flows are
 * converted.
 */
package valtedex;

import data.HTTPRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jpcap.JpcapCaptor;
import jpcap.PacketReceiver;
import jpcap.packet.Packet;
import jpcap.packet.TCPPacket;

public class ValteDexPcap implements PacketReceiver {
  private File pcapFile = null;
  private TCPFlows tcpFlows = new TCPFlows();
  private List<HTTPRequest> httpRequests = new ArrayList<HTTPRequest>();
  
  public ValteDexPcap(File pcapFile) throws ValteDexException
  {
    this.pcapFile = pcapFile;
    buildHttpRequests();
  }

  private void buildHttpRequests() throws ValteDexException
  {
    try {
      JpcapCaptor captor = JpcapCaptor.openFile(pcapFile.getPath());
      // Filtering on destination port keeps only the client-to-server direction, so each flow
      // holds the bytes the client sent.
      String filterRequest = "(tcp and dst port 80) or (tcp and dst port 81)" +
                             " or (tcp and dst port 443) or (tcp and dst port 8888)" + 
                             " or (tcp and dst port 8080) or (tcp and dst port 3128)" +
                             " or (tcp and dst port 8088) or (tcp and dst port 8081)" +
                             " or (tcp and dst port 8082) or (tcp and dst port 8083)"; 
      captor.setFilter(filterRequest, true);
      // A count of -1 sets no packet limit, so this returns only after the whole file has been
      // read.
      captor.loopPacket(-1, this);
      captor.close();
      httpRequests = tcpFlows.convertToHttpRequests();
    } catch (IOException ioe) {
      throw new ValteDexException("Unable to build HTTPRequest. " +
          ioe.getMessage(), ioe);
    }
  }

  @Override
  public void receivePacket(Packet packet) {
    if(packet instanceof TCPPacket) {
      TCPPacket tcpPacket = (TCPPacket)packet;
      tcpFlows.addPacket(tcpPacket);
    }
  }

  public List<HTTPRequest> getHTTPRequests()
  {
    return httpRequests;
  }
}
