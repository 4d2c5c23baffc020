/*
 * BoxTurtle: an N3-like language of facts and rules.
 *
 *   @prefix ex: <http://example.org/ns#> .
 *   ex:tom ex:parentOf ex:ann .
 *   { ?x ex:parentOf ?y . ?y ex:parentOf ?z } => { ?x ex:grandparentOf ?z } .
 *
 * A term is a full IRI (<...>), a prefixed name (ex:name or :name), a variable (?name)
 * or a literal ("text", "text"@lang, "text"^^type, a number, true or false).
 * The parser collects the declared prefixes, the facts and the rules in a RuleDoc;
 * syntax errors are collected, not thrown (see getErrors()).
 */
grammar N3LikeAct;

options {
	language = Java;
	// The translator reads the document from the return scope of ruleDoc.
	output = AST;
}

@header {
package com.beldevel.n3LikeRules;

import java.util.ArrayList;

import com.beldevel.n3LikeRules.ruleGen.Rule;
import com.beldevel.n3LikeRules.ruleGen.RuleDoc;
import com.beldevel.n3LikeRules.ruleGen.Term;
import com.beldevel.n3LikeRules.ruleGen.Triple;
}

@lexer::header {
package com.beldevel.n3LikeRules;

import java.util.ArrayList;
}

@members {
	private ArrayList<String> errors = new ArrayList<String>();

	/** Collect a syntax error instead of printing it */
	@Override
	public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
		errors.add(getErrorHeader(e) + " " + getErrorMessage(e, tokenNames));
	}

	/** @return the syntax errors found by the parser */
	public ArrayList<String> getErrors() {
		return errors;
	}
}

@lexer::members {
	private ArrayList<String> errors = new ArrayList<String>();

	/** Collect a lexical error instead of printing it */
	@Override
	public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
		errors.add(getErrorHeader(e) + " " + getErrorMessage(e, tokenNames));
	}

	/** @return the lexical errors found by the lexer */
	public ArrayList<String> getErrors() {
		return errors;
	}

	/**
	 * Remove the quotes of a string literal and replace its escape sequences
	 * (\t \b \n \r \f \" \' \\ \\uXXXX \\UXXXXXXXX) by the characters they stand for.
	 */
	private static String unquote(String quoted) {
		StringBuilder sb = new StringBuilder();
		int end = quoted.length() - 1;
		for (int i = 1; i < end; i++) {
			char c = quoted.charAt(i);
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = quoted.charAt(++i);
			switch (c) {
			case 't': sb.append('\t'); break;
			case 'b': sb.append('\b'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				sb.append((char) Integer.parseInt(quoted.substring(i + 1, i + 5), 16));
				i += 4;
				break;
			case 'U':
				sb.appendCodePoint(Integer.parseInt(quoted.substring(i + 1, i + 9), 16));
				i += 8;
				break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
}

// A document is a sequence of prefix declarations, facts and rules.
ruleDoc returns [RuleDoc doc]
@init { $doc = new RuleDoc(); }
	:	( prefixDecl[$doc]
		| t=triple '.' { $doc.addTriple($t.value); }
		| r=n3Rule { $doc.addRule($r.value); }
		)* EOF
	;

prefixDecl [RuleDoc doc]
	:	PREFIX p=PNAME_NS i=IRIREF '.'
		{ $doc.addPrefix($p.text.substring(0, $p.text.length() - 1), $i.text); }
	;

// { body } => { head } .
n3Rule returns [Rule value]
@init { $value = new Rule(); }
	:	'{' ( b=triple { $value.addBody($b.value); } ( '.' b=triple { $value.addBody($b.value); } )* '.'? )? '}'
		'=>'
		'{' ( h=triple { $value.addHead($h.value); } ( '.' h=triple { $value.addHead($h.value); } )* '.'? )? '}'
		'.'
	;

triple returns [Triple value]
	:	s=term p=term o=objectTerm { $value = new Triple($s.value, $p.value, $o.value); }
	;

term returns [Term value]
	:	IRIREF { $value = Term.resource($IRIREF.text); }
	|	PNAME_LN { $value = Term.resource($PNAME_LN.text); }
	|	VAR { $value = Term.variable($VAR.text); }
	;

objectTerm returns [Term value]
	:	t=term { $value = $t.value; }
	|	l=literal { $value = $l.value; }
	;

literal returns [Term value]
	:	STRING
		( LANGTAG { $value = Term.literal($STRING.text, null, $LANGTAG.text); }
		| '^^' d=datatype { $value = Term.literal($STRING.text, $d.value, null); }
		| { $value = Term.literal($STRING.text, null, null); }
		)
	|	INTEGER { $value = Term.literal($INTEGER.text, "xsd:integer", null); }
	|	DECIMAL { $value = Term.literal($DECIMAL.text, "xsd:decimal", null); }
	|	DOUBLE { $value = Term.literal($DOUBLE.text, "xsd:double", null); }
	|	b=( 'true' | 'false' ) { $value = Term.literal($b.text, "xsd:boolean", null); }
	;

datatype returns [String value]
	:	IRIREF { $value = $IRIREF.text; }
	|	PNAME_LN { $value = $PNAME_LN.text; }
	;

// ---------------------------------------------------------------- lexer

PREFIX	:	'@prefix' ;

// The language tag, without its '@'
LANGTAG
	:	'@' ('a'..'z'|'A'..'Z')+ ('-' ('a'..'z'|'A'..'Z'|'0'..'9')+)*
		{ setText(getText().substring(1)); }
	;

// The IRI, without its angle brackets
IRIREF
	:	'<' ( ~('<'|'>'|'"'|'{'|'}'|'|'|'^'|'`'|'\\'|' '|'\t'|'\r'|'\n') )* '>'
		{ setText(getText().substring(1, getText().length() - 1)); }
	;

// A prefix with its colon (ex: or :)
PNAME_NS
	:	PN_PREFIX? ':'
	;

// A prefixed name (ex:name or :name)
PNAME_LN
	:	PN_PREFIX? ':' PN_LOCAL
	;

// The variable name, without its '?'
VAR
	:	'?' PN_LOCAL
		{ setText(getText().substring(1)); }
	;

// The string, unquoted and unescaped
STRING
	:	'"' ( ESC | ~('"'|'\\'|'\r'|'\n') )* '"'
		{ setText(unquote(getText())); }
	;

// A number: an INTEGER, a DECIMAL with a fraction, or a DOUBLE with an exponent.
// A dot not followed by a digit ends the statement (ex:a ex:p 5.).
INTEGER
	:	('+'|'-')?
		( DIGIT+ ( ('.' DIGIT) => '.' DIGIT+ { $type = DECIMAL; } )?
		| '.' DIGIT+ { $type = DECIMAL; }
		)
		( EXPONENT { $type = DOUBLE; } )?
	;

fragment DECIMAL
	:
	;

fragment DOUBLE
	:
	;

COMMENT	:	'#' ~('\r'|'\n')* { $channel = HIDDEN; } ;

WS	:	(' '|'\t'|'\r'|'\n')+ { $channel = HIDDEN; } ;

fragment PN_PREFIX
	:	LETTER (LETTER|DIGIT|'_'|'-')*
	;

fragment PN_LOCAL
	:	(LETTER|DIGIT|'_') (LETTER|DIGIT|'_'|'-')*
	;

fragment LETTER
	:	'a'..'z'|'A'..'Z'
	;

fragment DIGIT
	:	'0'..'9'
	;

fragment EXPONENT
	:	('e'|'E') ('+'|'-')? DIGIT+
	;

fragment ESC
	:	'\\' ( 't'|'b'|'n'|'r'|'f'|'"'|'\''|'\\'
		| 'u' HEX HEX HEX HEX
		| 'U' HEX HEX HEX HEX HEX HEX HEX HEX
		)
	;

fragment HEX
	:	DIGIT|'a'..'f'|'A'..'F'
	;
