package valtedex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpcap.packet.TCPPacket;

/**
 * Arranges TCP packets in a tree where each child's sequence number continues its parent's
 * segment, so each root-to-leaf path is a possible byte stream. add walks down from the node it is
 * called on until it reaches a node whose expected next sequence matches. It skips packets already
 * present in that node's subtree or along its ancestor chain. Path weights are payload byte
 * counts, and getLargestSubTree returns the packets along the heaviest path.
 */
class TreeNode {
  private List<TreeNode> childrenTreeNodes = new ArrayList<TreeNode>();
  private TCPPacket tcpPacket;
  private TreeNode parent;
  
  public TreeNode(TCPPacket tcpPacket, TreeNode parent) {
    this.tcpPacket = tcpPacket;
    this.parent = parent;
  }
  
  public TCPPacket getTCPPacket() {
    return tcpPacket;
  }

  /**
   * Counts this node plus every descendant.
   */
  public int getTreeSize() {
    int childSize = 0;
    Iterator<TreeNode> treeNodeIterator = childrenTreeNodes.iterator();
    while(treeNodeIterator.hasNext()) {
      TreeNode node = treeNodeIterator.next();
      childSize += node.getTreeSize();
    }
    return 1 + childSize;
  }

  /**
   * Sums the payload of each leaf-to-root path. The loop stops before the root, so the root's
   * bytes are left out of every printed size.
   */
  public void printTreeSizes() {
    List<TreeNode> leaves = getLeaves();
    Iterator<TreeNode> treeNodeIterator = leaves.iterator();
    while(treeNodeIterator.hasNext()) {
      TreeNode node = treeNodeIterator.next();
      long size = 0;
      while(node.getParent() != null) {
        size += node.getTCPPacket().data.length;
        node = node.getParent();
      }
      System.out.println("Size:" + size);
    }
  }

  /**
   * Gives the heaviest payload on any path from this node down to a leaf, counting this node. For
   * a 0-byte root with child A of 100 bytes (which has a 50-byte child) and child B of 120 bytes,
   * the result is 150.
   */
  public long getLargestValueSubTree() {
    long largestValue = 0;
    Iterator<TreeNode> treeNodeIterator = childrenTreeNodes.iterator();
    while(treeNodeIterator.hasNext()) {
      TreeNode child = treeNodeIterator.next();
      long childValue = child.getLargestValueSubTree(); 
      if(childValue > largestValue) {
        largestValue = childValue;
      }
    }
    return tcpPacket.data.length + largestValue;
  }

  public void add(TCPPacket childTCPPacket) {
    // A SYN uses up one sequence number, so a SYN at 1000 expects 1001, and a data segment at 1000
    // with 500 bytes expects 1500. An empty non-SYN segment sets -1, so only a packet with that
    // sequence number can attach here.
    long nextSequenceNumber = tcpPacket.sequence;
    if(tcpPacket.syn) {
      nextSequenceNumber = tcpPacket.sequence + 1;
    } else if(tcpPacket.data.length == 0){
      nextSequenceNumber = -1; 
    }
    else {
      nextSequenceNumber = tcpPacket.sequence + tcpPacket.data.length;
    }
    if(childTCPPacket.sequence == nextSequenceNumber) {
      // A duplicate is a packet with the same sequence number and payload length, checked across
      // this node's whole subtree and along its ancestors, including itself.
      boolean foundInChildren = childrenContains(childTCPPacket);
      if(foundInChildren==false) {
        boolean foundInParent = parentContains(childTCPPacket);
        if(foundInParent==false) {
          TreeNode childTreeNode = new TreeNode(childTCPPacket, this);
          childrenTreeNodes.add(childTreeNode);
          System.out.println(childrenTreeNodes.size() + "Adding " + childTCPPacket.sequence + ":" + childTCPPacket.data.length + " to " + tcpPacket.sequence + ":" + tcpPacket.data.length + " - " + childTreeNode.hashCode() + " = " + tcpPacket.hashCode());
        }
      } 
    } else {
      // With no match here, the packet is offered to every child, so it can attach under more than
      // one branch.
      Iterator<TreeNode> treeNodeIterator = childrenTreeNodes.iterator();
      while(treeNodeIterator.hasNext()) {
        TreeNode c = treeNodeIterator.next();
        c.add(childTCPPacket);
      }
    }
  }

  private boolean childrenContains(TCPPacket childTCPPacket) {
    boolean contains = false;
    Iterator<TreeNode> treeNodeIterator = childrenTreeNodes.iterator();
    while(treeNodeIterator.hasNext()) {
      TreeNode child = treeNodeIterator.next();
      if(child.getTCPPacket().sequence==childTCPPacket.sequence && child.getTCPPacket().data.length==childTCPPacket.data.length) {
        contains = true;
      } else {
        contains = contains || child.childrenContains(childTCPPacket);
      }
    }
    return contains;
  }

  private boolean parentContains(TCPPacket childTCPPacket) {
    TreeNode current = this;
    while(current != null) {
      if((current.getTCPPacket().sequence==childTCPPacket.sequence) && (current.getTCPPacket().data.length==childTCPPacket.data.length)) {
        return true;
      }
      current = current.getParent();
    }
    return false;
  }
  
  public List<TCPPacket> getLargestSubTree()
  {
    List<TCPPacket> largestTree = new ArrayList<TCPPacket>();
    largestTree.add(tcpPacket);
    List<TCPPacket> largestSubTree = new ArrayList<TCPPacket>();
    long largestValue = 0;
    Iterator<TreeNode> treeNodeIterator = childrenTreeNodes.iterator();
    while(treeNodeIterator.hasNext()) {
      TreeNode child = treeNodeIterator.next();
      long childValue = child.getLargestValueSubTree();
      // Strict > keeps the first child on ties, and a child whose path weight is 0 is never
      // followed, so the path ends there.
      if(childValue > largestValue) {
        largestSubTree = child.getLargestSubTree();
        largestValue = childValue;
      }
    }
    largestTree.addAll(largestSubTree);
    return largestTree;
  }
  
  public TreeNode getParent() {
    return parent;
  }
  
  public TCPPacket getTreeNode() {
    return tcpPacket;
  }
  
  public List<TreeNode> getLeaves() {
    List<TreeNode> leaves = new ArrayList<TreeNode>();
    // A node with no children returns a list holding only itself.
    if(childrenTreeNodes.size()==0) {
      leaves.add(this);
    } else {
      Iterator<TreeNode> treeNodeIterator = childrenTreeNodes.iterator();
      while(treeNodeIterator.hasNext()) {
        TreeNode child = treeNodeIterator.next();
        leaves.addAll(child.getLeaves());
      }
    }
    return leaves;
  }

}
