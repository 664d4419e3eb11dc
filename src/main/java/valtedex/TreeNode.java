package valtedex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpcap.packet.TCPPacket;

class TreeNode {
  private List<TreeNode> childrenTreeNodes = new ArrayList<TreeNode>();
  private TCPPacket treeNode;
  private TreeNode parent;
  
  public TreeNode(TCPPacket treeNode, TreeNode parent) {
    this.treeNode = treeNode;
    this.parent = parent;
  }
  
  public TCPPacket getTCPPacket() {
    return treeNode;
  }

  public int getTreeSize() {
    int childSize = 0;
    Iterator<TreeNode> treeNodeIterator = childrenTreeNodes.iterator();
    while(treeNodeIterator.hasNext()) {
      TreeNode node = treeNodeIterator.next();
      childSize += node.getTreeSize();
    }
    return 1 + childSize;
  }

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
    return treeNode.data.length + largestValue;
  }

  public void add(TCPPacket childTCPPacket) {
    long nextSequenceNumber = treeNode.sequence;
    if(treeNode.syn) {
      nextSequenceNumber = treeNode.sequence + 1;
    } else if(treeNode.data.length == 0){
      nextSequenceNumber = -1; 
    }
    else {
      nextSequenceNumber = treeNode.sequence + treeNode.data.length;
    }
    if(childTCPPacket.sequence == nextSequenceNumber) {
      boolean foundInChildren = childrenContains(childTCPPacket);
      if(foundInChildren==false) {
        boolean foundInParent = parentContains(childTCPPacket);
        if(foundInParent==false) {
          TreeNode childTreeNode = new TreeNode(childTCPPacket, this);
          childrenTreeNodes.add(childTreeNode);
          System.out.println(childrenTreeNodes.size() + "Adding " + childTCPPacket.sequence + ":" + childTCPPacket.data.length + " to " + treeNode.sequence + ":" + treeNode.data.length + " - " + childTreeNode.hashCode() + " = " + treeNode.hashCode());
        }
      } 
    } else {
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
    largestTree.add(treeNode);
    List<TCPPacket> largestSubTree = new ArrayList<TCPPacket>();
    long largestValue = 0;
    Iterator<TreeNode> treeNodeIterator = childrenTreeNodes.iterator();
    while(treeNodeIterator.hasNext()) {
      TreeNode child = treeNodeIterator.next();
      long childValue = child.getLargestValueSubTree();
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
    return treeNode;
  }
  
  public List<TreeNode> getLeaves() {
    List<TreeNode> leaves = new ArrayList<TreeNode>();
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
