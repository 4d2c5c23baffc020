package com.beldevel.bvr.rete;

import java.util.HashMap;
import java.util.Map;

/**
 * An object used to display a Rete Network in a meaningful
 * way.  This object contains pointers to information for
 * display of each node of the network.
 */
public class DisplayRete {

  /** display information for the root node */
  private ReteNodeInfo rootInfo;
  
  /** maps ReteNodes to ReteNodeInfos */
  protected Map<ReteNode, ReteNodeInfo> nodeToInfo;
  
  /** the displayed version */
  private String displayString;
  
  /**
   * Constructs a display of a network.
   * @param rete the network to display.
   */
  public DisplayRete(ReteNet rete) {
    // Created before the root check, so the map is never null.
    nodeToInfo = new HashMap<ReteNode, ReteNodeInfo>();
    RootNode root = rete.getRoot();
    // With no root, rootInfo stays null and both display and toString report a null network.
    if (root == null) return;
    rootInfo = new ReteNodeInfo(root, 0);
    nodeToInfo.put(root, rootInfo);
    rootInfo.constructChildInfos();
  }
  


  /**
   * Display a Rete Network using a StringBuilder.
   * @param buf the StringBuilder being used to display,
   * @param indent the amount of indentation for the next node 
   *   displayed, except for the first line (the node passed).
   */
  public void display(StringBuilder buf, String indent) {
    if (rootInfo == null) {
      buf.append(indent).append("Null Rete Network");
    }
    else {
      rootInfo.display(buf, indent, true);
    }
  }
  
  @Override
  public String toString() {
    // Built once and cached; later changes to the network are not reflected.
    if (displayString != null) return displayString;
    if (rootInfo == null) return "Null Rete Network";
    StringBuilder buf = new StringBuilder();
    rootInfo.display(buf, "", true);
    displayString = buf.toString();
    return displayString;
  }
  
  /**
   * Display information for a single node.
   */
  public class ReteNodeInfo {    
    
    /** the node being displayed. */
    private ReteNode node;
    
    /** pointers to where the child nodes have been displayed. */
    private ReteNodeInfo[] childInfos;
    
    /** an id for this node */
    private int id;
    
    /** <code>true</code> if the node has been shown, else <code>false</code> */
    private boolean shown = false;
    
    /** a simple name */
    private String type;
    
    /**
     * Constructs a display node from a generic node.
     * @param node the node to display.
     * @param id an id for the node
     */
    public ReteNodeInfo(ReteNode node, int id) {
      this.node = node;
      this.id = id;
      String temp = node.getClass().toString();
      // Strips the package prefix and the "Node" suffix, so "class
      // com.beldevel.bvr.rete.CompareNode" gives "Compare". This requires a class in this package
      // whose name ends in Node.
      temp = temp.substring("class com.beldevel.bvr.rete.".length());
      type = temp.substring(0, temp.length() - "Node".length());
      // Registers itself, so the put after construction stores the same entry again.
      nodeToInfo.put(node, this);        
    }
    
    /**
     * Constructs the pointers to child displays.
     */
    void constructChildInfos() {
      childInfos = new ReteNodeInfo[node.successors.length];
      for (int i = 0; i < node.successors.length; i++) {
        ReteNode child = node.successors[i];
        ReteNodeInfo childInfo = nodeToInfo.get(child);
        // A node reached along several paths gets one info and one id. Ids count the infos made so
        // far: root 0, then 1, 2 and on in discovery order.
        if (childInfo == null) {
          int newId = nodeToInfo.values().size();
          childInfo = new ReteNodeInfo(child, newId);
          nodeToInfo.put(child, childInfo);
        }
        childInfos[i] = childInfo;
        childInfo.constructChildInfos();
      }
    }
    
    void display(StringBuilder buf, String indent, boolean isLast) {
      buf.append(indent).append(type).append(' ').append(id);
      // The last child is indented with spaces and the others with ": ", which keeps a guide line
      // beside later siblings.
      String newIndent = isLast ? indent + "  " : indent + ": ";
      // A node reached again is printed as one line that points back to its first appearance.
      if (shown) {
        buf.append(" [already shown above]\n");
      }
      else {
        node.display(buf, newIndent);
        buf.append('\n');
        for (int i = 0; i < childInfos.length; i++) {
          childInfos[i].display(buf, newIndent, i == childInfos.length -1);
        }
      }
      // Marked after printing, so later visits print only the reference.
      shown = true;
    }
  } // end inner class ReteNodeInfo
  

}
