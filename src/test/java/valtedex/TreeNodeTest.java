/*
 * Tests for TreeNode, which links segments into a tree rooted at the SYN. A segment is hung under
 * the segment whose data ends at its sequence number, and the SYN takes up one number. The path
 * that carries the most data is expected as the reassembled stream.
 */
package valtedex;

import static org.junit.Assert.assertEquals;
import static valtedex.Packets.syn;
import static valtedex.Packets.tcp;

import java.util.Arrays;

import jpcap.packet.TCPPacket;

import org.junit.Test;

public class TreeNodeTest {
  @Test
  public void chainsSegmentsByTheirNextSequenceNumber() {
    TCPPacket synPacket = syn(5000, 100);
    TCPPacket first = tcp(5000, 101, "GET /");
    TCPPacket second = tcp(5000, 106, " HTTP/1.1");
    TreeNode root = new TreeNode(synPacket, null);
    // second (106 = 101 + the 5 bytes of "GET /") has nothing to follow yet, so the size stays 1,
    // counting only the root.
    root.add(second);
    assertEquals(1, root.getTreeSize());
    root.add(first);
    // Adding the same packets again still leaves three nodes, so duplicates are not added.
    root.add(second);
    root.add(first);
    root.add(second);

    assertEquals(3, root.getTreeSize());
    assertEquals(1, root.getLeaves().size());
    assertEquals(Arrays.asList(synPacket, first, second), root.getLargestSubTree());
  }

  @Test
  public void theLargestSubTreeIsTheSegmentationWithTheMostData() {
    TCPPacket synPacket = syn(5000, 100);
    TCPPacket whole = tcp(5000, 101, "GET / HTTP/1.1");
    TCPPacket head = tcp(5000, 101, "GET /");
    TCPPacket tail = tcp(5000, 106, " HTTP/1.1\r\nHost: example.org\r\n");
    TreeNode root = new TreeNode(synPacket, null);
    root.add(whole);
    root.add(head);
    root.add(tail);
    // 115 is 101 plus the 14 bytes of "GET / HTTP/1.1", so the empty packet follows only whole.
    // That gives two leaves, and head plus tail wins because it carries more data.
    root.add(tcp(5000, 115, ""));

    assertEquals(5, root.getTreeSize());
    assertEquals(2, root.getLeaves().size());
    assertEquals(Arrays.asList(synPacket, head, tail), root.getLargestSubTree());
  }
}
