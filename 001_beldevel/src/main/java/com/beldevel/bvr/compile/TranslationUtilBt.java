/*
 * Translates BoxTurtle rule text into BVR XML. The File and URL overloads read the text through
 * TranslationUtil and pass it to the String overload. That overload parses the text with the
 * N3LikeAct ANTLR lexer and parser, then emits the document's prefixes, triples and rules, in that
 * order, inside a BaseVISor root element. boxTurtleToBvrSource chains reading, translating, saving
 * and wrapping the file as a BaseSource, and returns null at the first step that fails.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.n3LikeRules.N3LikeActLexer;
import com.beldevel.n3LikeRules.N3LikeActParser;
import com.beldevel.n3LikeRules.ruleGen.BvrUtil;
import com.beldevel.n3LikeRules.ruleGen.Rule;
import com.beldevel.n3LikeRules.ruleGen.RuleDoc;
import com.beldevel.n3LikeRules.ruleGen.Triple;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

public class TranslationUtilBt {
	/**
	 * Translate  BoxTurtle format to BVR
	 * @param locator - the BoxTurtle file to read
	 * @param charSet - the character set of the file
	 * @param log
	 * @return - the BVR text, or null when failure
	 */
	public static String boxTurtle2Bvr(File locator, String charSet, BaseLogger log) {
		// A read failure is logged and yields null, so the String overload never sees a missing
		// input.
		log.info("Translating " + locator.getPath() + " to BVR");
		String contents = null;
		
		try {
			 contents = TranslationUtil.readFile(locator.getPath(), charSet);
		} catch (Exception e) {
			log.error("Failed to translate from boxTurtle to BVR for" + locator.getPath() + " " + e);
			return null;
		}
		return boxTurtle2Bvr(contents, log);
	}

	public static String boxTurtle2Bvr(URL locator, String charSet, BaseLogger log) {
		log.info("Translating " + locator.toString() + " to BVR");
		String contents = null;
		
		try {
			 contents = TranslationUtil.readFile(locator, charSet);
		} catch (Exception e) {
			log.error("Failed to translate from boxTurtle to BVR for" + locator.toString() + " " + e);
			return null;
		}
		return boxTurtle2Bvr(contents, log);
	}
	
	public static String boxTurtle2Bvr(String sourceStr, LoggerInterface log) {
		ANTLRStringStream in = new ANTLRStringStream(sourceStr);
		N3LikeActLexer lexer = new N3LikeActLexer(in);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		N3LikeActParser parser = new N3LikeActParser(tokens);
		RuleDoc doc = null;
		
		try {
			// ruleDoc parses the whole input, and a RecognitionException thrown out of it aborts
			// with null.
			doc = parser.ruleDoc().doc;
		} catch (RecognitionException e) {
			log.error("Failed to translate boxTurtle input " + e);
			return null;
		} 
		
		// Parser errors and lexer errors are gathered into one list. Each error is logged and the
		// result is null, so partially parsed input never produces output.
		ArrayList<String> errors = parser.getErrors();
		errors.addAll(lexer.getErrors());
		if (errors != null && errors.size() > 0) {
			for (String error : errors) {
				log.error(error);
			}
			return null;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		sb.append("<BaseVISor\n");
		// The prefix map is written as text placed before the closing ">", inside the root
		// element's opening tag.
		sb.append(BvrUtil.prefixToBVR(doc.getPrefixMap()));
		sb.append(">\n");
		// The cast through a raw ArrayList only fixes the element type for the loop.
		for (Triple triple : (ArrayList<Triple>) (ArrayList) doc.getTriples()) {
			sb.append(triple.toBVR(""));
		}
		for (Rule rule : (ArrayList<Rule>) (ArrayList) doc.getRules()) {
			sb.append(rule.toBVR());
		}
		sb.append("</BaseVISor>");
		
		
		return sb.toString();

	}
	
	/**
	 * Take the box turtle document and create a BaseSource
	 * @param outFile - the path of the BVR file to write
	 * @param inFile
	 * @param sourceCharSet
	 * @return - BaseSource, or null when failure
	 */
	public static BaseSource boxTurtleToBvrSource(String outFile, String inFile, String urlString, String sourceCharSet, String outCharSet, LoggerInterface log) {
		if (inFile == null && urlString == null) { // No source to work with
			return null;
		}
		String boxTurtleStr = null;
		try {
			if (inFile != null) {
				boxTurtleStr = TranslationUtil.readFile(inFile, sourceCharSet);
			} else {
				boxTurtleStr = TranslationUtil.readFile(new URL(urlString), sourceCharSet);
			}
		} catch (Exception e) {
			log.error("Failed to access " + ((inFile != null)?inFile:urlString));
			return null;
		}
		if (boxTurtleStr == null) {
			return null;
		}
		
		// If translation fails, bvrStr is null and saveContent throws "Nothing to save". That
		// exception is caught below and logged as a failure to save.
		String bvrStr = boxTurtle2Bvr(boxTurtleStr, log);
		try {
			TranslationUtil.saveContent(outFile, bvrStr, outCharSet, log);
		} catch (Exception e) {
			log.error("Failed to save " + ((inFile != null)?inFile:urlString) + " as BVR");
			return null;
		}
		
		// produce BVR Source
		return TranslationUtil.createBaseSource(outFile, log);
		
	}


	
}
