package com.beldevel.bvr.compile;

import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.Vertex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ParsedCustomParams extends ParsedElement {
	private String paramSetId;
	Map<String, String> params;
	
	public ParsedCustomParams (BaseParser parser, String paramSetId){
		super(parser);
		this.paramSetId = paramSetId;
		params = new HashMap<String, String>();
		// The set id is stored under the empty name so that it travels with the map from
		// getParamsAsMap. addNameValue rejects empty names, so this entry cannot be overwritten.
		params.put("", paramSetId);
	}
	
	@Override
	public Vertex constructIntermediateGraph(Vertex parent) {
		// Custom parameters add nothing to the graph, and the parent is not used.
		return new NullVertex();
	}
	
	/** Display is for printing out the contents of this CustomParameters element. */
	@Override
	public void display(StringBuilder sb, String prefix) {
		sb.append(prefix);
		String padding = prefix + "  ";

		// The parameter set may not have an id.
		if ( paramSetId != null ) {
			sb.append("CustomParameters ");
			sb.append("id: ").append(paramSetId).append('\n');
			
			// display all the name value pairs
			Set<String> keys = params.keySet();
			// HashMap order is unspecified, so the pairs, including the empty-named id entry, may
			// print in any order.
			for (String key : keys) {
				sb.append(padding);
				sb.append("name: " + key + " value: " + params.get(key) + "\n");
			}
		}

		// There is no id and this declaration is invalid.
		else {
			sb.append("Invalid Custom Configuration declaration");
		}
	}	
	
	@Override
	public void displayXML(StringBuilder sb, String prefix) {
		
		if ( paramSetId != null ) {
			sb.append("<bvr:CustomParameters");
			sb.append(" id=\"").append(paramSetId).append("\" >\n");
			
			// display all the name value pairs
			Set<String> keys = params.keySet();
			String newprefix = prefix + "  ";
			for (String key : keys) {
				sb.append(newprefix);
				sb.append("<bvr:nameValue name=\"" + key + "\" " + 
						" value=\"" + params.get(key) + "\" />\n");
			}
			sb.append("</bvr:CustomParameters>");
		}

		// There is no id and this declaration is invalid.
		else {
			sb.append("Invalid Custom Configuration declaration");
		}
	}
	
	
	/** Traverse a ParsedCustomParams element.
	 * @param v is the Visitor. */
	@Override
	public void traverse(Visitor<ParsedElement> v) {
		v.visit(this);
	}
	
	/** 
	 * Add a name value pair; if the name already exists its value is replaced.
	 * @param name name of parameter
	 * @param value value of parameter
	 */	
	public void addNameValue(String name, String value) {
		if ( name == null || name.length() == 0 || value == null || value.length() == 0 ) {
			error("Invalid nameValue input with name = " + name + " and value = " + value);
		}
		else {
			params.put(name, value);
		}
	}
	
	
	public Map<String,String> getParamsAsMap(){
		// This is the live map, not a copy, so changes made through it alter this element.
		return params;
	}
}
