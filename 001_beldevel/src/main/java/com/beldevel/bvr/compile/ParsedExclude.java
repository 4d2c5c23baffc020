package com.beldevel.bvr.compile;

import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.Vertex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * This holds an exclude element: the named rules and the named rule groups
 * of an included document that are left out when it is parsed.
 */
public class ParsedExclude extends ParsedElement {

  /** These are the names of the excluded rules. */
  private Set<String> ruleNames = new LinkedHashSet<>();

  /** These are the names of the excluded groups of rules. */
  private Set<String> groups = new LinkedHashSet<>();

  /**
   * Constructs an exclude element.
   * @param parser is the parser that reads the element.
   * @param attributes are the element's attributes; an exclude element
   * has none, so they may be null.
   */
  public ParsedExclude(BaseParser parser, Attributes attributes) {
    super(parser);
  }

  /** Create a copy of the exclusions. */
  @Override
  public Object clone() {
    ParsedExclude pe = (ParsedExclude)super.clone();
    pe.ruleNames = new LinkedHashSet<>(ruleNames);
    pe.groups = new LinkedHashSet<>(groups);
    return pe;
  }

  /** This excludes the rule with the given name. */
  public void addRuleName(String name) {
    if ( name == null || name.trim().length() == 0 ) {
      error("A named rule directive must have a name.");
      return;
    }
    ruleNames.add(name.trim());
  }

  /** This excludes the rules of the given group. */
  public void addGroup(String group) {
    if ( group == null || group.trim().length() == 0 ) {
      error("A named group directive must have a name.");
      return;
    }
    groups.add(group.trim());
  }

  /** This tells whether the rule with this name is excluded. */
  public boolean isRuleExcluded(String name) {
    return name != null && ruleNames.contains(name.trim());
  }

  /** This tells whether the rules of this group are excluded. */
  public boolean isGroupExcluded(String group) {
    return group != null && groups.contains(group.trim());
  }

  /** An exclusion adds nothing to the Intermediate Graph. */
  @Override
  public Vertex constructIntermediateGraph(Vertex parent) {
    return new NullVertex();
  }

  @Override
  public void display(StringBuilder sb, String prefix) {
    sb.append(prefix).append("Exclude");
    for ( String name : ruleNames ) {
      sb.append(" rule ").append(name);
    }
    for ( String group : groups ) {
      sb.append(" group ").append(group);
    }
    sb.append('\n');
  }

  @Override
  public void displayXML(StringBuilder sb, String prefix) {
    String extraPrefix = " " + prefix;
    sb.append(prefix).append("<bvr:exclude>\n");
    for ( String name : ruleNames ) {
      sb.append(extraPrefix).append("<bvr:namedRule name=\"").append(name).append("\"/>\n");
    }
    for ( String group : groups ) {
      sb.append(extraPrefix).append("<bvr:namedGroup name=\"").append(group).append("\"/>\n");
    }
    sb.append(prefix).append("</bvr:exclude>\n");
  }
}
