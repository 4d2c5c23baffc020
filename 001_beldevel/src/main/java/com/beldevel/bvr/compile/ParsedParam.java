package com.beldevel.bvr.compile;

import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.vertex.ConsVertex;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.Vertex;

import org.xml.sax.Attributes;

/**
 * <p>
 * This class is a parameter of a call.
 * </p>
 */
public class ParsedParam extends ParsedArg {

	// --------------------------------------------- Instance Variables -----

	/**
	 * A pointer to the enclosing function call.
	 * This is necessary to give a short depiction of the call when a parameter
	 * has a variable. 
	 */
	private ParsedCall functionCall = null;

	// --------------------------------------------------- Constructors -----
	
	/**
	 * <p>
	 * This constructor constructs a parameter from a value.
	 * </p>
	 * @param parser A reference to the parser.
	 * @param functionCall A reference to the call to which this parameter
	 *               belongs or null
	 * @param value The constant or variable value
	 */
	public ParsedParam(BaseParser parser, ParsedCall functionCall, String value)
	{
		super(parser, value, 2);
		this.functionCall = functionCall;
	}
	
	/**
	 * <p>
	 * This constructor constructs a ParsedParam from attributes.
	 * </p>
	 * @param parser A reference to the BaseParser
	 * @param attributes The attributes of this elements
	 * @param functionCall A reference to the call to which this parameter belongs
	 *               or null
	 */
	
	public ParsedParam(BaseParser parser, Attributes attributes,
						ParsedCall functionCall) 
	{
		super(parser, attributes);
		this.functionCall = functionCall;		
	}
	
	/**
	 * <p>
	 * This constructor creates an argument that is a var.
	 * </p>
	 * @param parser A reference to the parser
	 * @param name The name of a variable
	 * @param functionCall A reference to the call to which this parameter belongs
	 *               or null
	 */
	public ParsedParam(BaseParser parser, EntityName name, 
							ParsedCall functionCall) 
	{
		super(parser,name);
		this.functionCall = functionCall;
		// The variable is given the call's depiction only when both the variable and the call
		// exist.
		if (var != null && functionCall != null) {
			var.setFunctionInfo(functionCall.getDepiction());
		}
	}
	
	// ------------------------------------------------------ Methods -------
	
	/**
	 * <p>
	 * This method is needed to implement entities declarations.
	 * The cloned object must not have
	 * any ablity to modify the stack to which it belongs.
	 * </p>
	 * @return A reference to an independent ParsedParam 
	 */
	public Object clone() {
		// The call is cloned too, so the copy holds its own call rather than sharing this one.
		ParsedParam param = (ParsedParam)super.clone();
		if (functionCall != null) {
			param.functionCall = (ParsedCall)functionCall.clone();
		}
		return param;
	}

	// ---------------------------------------------------------- Accessors --

	/**
	 * <p>
	 * This method sets the variable's content. If a variable exists, the
	 * depiction of the call is passed to it.
	 * </p>
	 * @param buffer a reference to the character buffer
	 */
	public void setContent(StringBuilder buffer) {
		super.setContent(buffer);
		// This runs after super.setContent, so whatever variable exists once the content is set
		// receives the depiction.
		if (var != null && functionCall != null) {
			var.setFunctionInfo(functionCall.getDepiction());
		}
	}


	
	// -------------------------------------------- Rete Management Methods --
	
	/**
	 * <p>
	 * This method returns the parent vertex for a variable and a constant
	 * vertex for a constant.
	 * </p>
	 * @param parentVertex A reference to the preceding vertex in the network
	 * @return The parent vertex or a new vertex
	 */
	public Vertex constructIntermediateGraph(Vertex parentVertex) {
		// 1. If the parameter is a variable, then the candidate vertex already
		//    corresponds to the concrete or abstract slot of the parameter.
		if (var != null) {
			// A variable adds no vertex and reuses the preceding one. A constant gets a new
			// ConsVertex on every call.
			return parentVertex;
		}
		
		// 2. Construct a vertex that represents constants
		else if (cons != null) {
			return new ConsVertex(cons.getConstantValue());
		}
		else {
			// A NullVertex is returned so that graph construction can continue after the bug
			// report.
			bug("A parsed argument is neither a variable nor a constant.");
			return new NullVertex();
		}
	}
	
	// ------------------------------------------------- Common Methods -------

	/**
	 * <p>
	 * This method tests whether a parameter is equal to another argument,
	 * by comparing their variables or constants.
	 * </p>
	 * @param obj A reference to an object, which ordinarily will be a
	 *            ParsedParam.
	 */
	public boolean equals(Object obj) {
		// Any ParsedArg is accepted. The variable is compared when present, otherwise the
		// constant. With neither set, the result is false, even against itself.
		if (obj != null && obj instanceof ParsedArg) {
			ParsedArg arg = (ParsedArg)obj;
			if (var != null) {
				return var.equals(arg.var);
			}
			else if (cons != null) {
				return cons.equals(arg.cons);
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * <p>
	 * This method generates a hash code, which is the hash code of the
	 * argument contained by this parameter.
	 * </p>
	 * @return A hash code value for this parameter.
	 */
	public int hashCode() {
		// This mirrors equals: the variable's hash, else the constant's hash, else 0.
		if (var != null) {
			return var.hashCode();
		}
		else if (cons != null) {
			return cons.hashCode();
		}
		else {
			return 0;
		}
	}
	
	public void displayXML(StringBuilder descBuffer, String indent) {
		super.displayXML(descBuffer,indent,"bvr:param");
	}

} // End of ParsedParam
