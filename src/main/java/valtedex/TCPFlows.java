/*
 * Groups captured TCP packets into one TCPFlow per direction-specific endpoint key, and later
 * turns each flow into an HTTPRequest, emptying the map as it goes.
 */
package valtedex;

import data.HTTPRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jpcap.packet.TCPPacket;

public class TCPFlows {
  
  Map<String, TCPFlow> tcpFlows = new HashMap<String, TCPFlow>();
  
  public void addPacket(TCPPacket tcpPacket)
  {
    // This key string matches the one TCPFlow builds, so every packet passed to a flow also passes
    // that flow's own key check.
    String packetKey = tcpPacket.src_ip + ":" + tcpPacket.src_port + "-" + tcpPacket.dst_ip + ":" + tcpPacket.dst_port;
    if(tcpFlows.containsKey(packetKey)) {
      TCPFlow tcpFlow = tcpFlows.get(packetKey);
      tcpFlow.addPacket(tcpPacket);
    } else {
      TCPFlow tcpFlow = new TCPFlow(packetKey);
      tcpFlows.put(packetKey, tcpFlow);
      tcpFlow.addPacket(tcpPacket);
    }
  }

  public List<HTTPRequest> convertToHttpRequests() throws IOException {
    List<HTTPRequest> httpRequests = new ArrayList<HTTPRequest>();
    // Keys are copied into a sorted set so that flows can be removed from the map inside the loop.
    // Results come out in key-string order, and a second call returns an empty list.
    Set<String> copyKeys = new TreeSet<String>();
    copyKeys.addAll(tcpFlows.keySet());
    Iterator<String> iterator = copyKeys.iterator();
    while(iterator.hasNext()) {
      String key = iterator.next();
      TCPFlow tcpFlow = tcpFlows.get(key);
      byte[] flowData = tcpFlow.getData();
      HTTPRequest httpRequest = new HTTPRequest(flowData, tcpFlow.getMillisec());
      httpRequests.add(httpRequest);
      tcpFlows.remove(key);
    }
    return httpRequests;
  }
  
}
