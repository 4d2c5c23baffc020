package com.beldevel.dev2waldo.devisor.util;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.jena.query.QueryException;
import org.apache.jena.sparql.modify.request.UpdateDataDelete;
import org.apache.jena.sparql.modify.request.UpdateDeleteWhere;
import org.apache.jena.sparql.modify.request.UpdateModify;
import org.apache.jena.update.Update;
import org.apache.jena.update.UpdateFactory;
import org.apache.jena.update.UpdateRequest;

/**
 * Utilities when working with SPARQL files
 *
 */
public class SparqlUtils {

	/**
	 * Given a SPARQL file check if it contains a delete operation.
	 *
	 * @param updateFile the SPARQL update file
	 * @return true if contains a delete operation, false if it does not
	 * @throws IOException
	 * @throws QueryException
	 */
	
	public static boolean containsDeleteOperation(File updateFile) throws IOException, QueryException {
		// The file is read with the platform default charset. Syntax errors surface as
		// QueryException.
		return containsDeleteOperation(UpdateFactory.create(FileUtils.readFileToString(updateFile)));
	}

	
	
	public static boolean containsDeleteOperation(String updateString) {
		return containsDeleteOperation(UpdateFactory.create(updateString));
	}
	


	/**
	 * True as soon as any operation can remove triples: DELETE DATA, DELETE WHERE, or a modify
	 * with a DELETE clause. Insert-only and empty requests give false.
	 */
	public static boolean containsDeleteOperation(UpdateRequest request) {
		for (Update u : request.getOperations()) {
			if (u instanceof UpdateDataDelete || u instanceof UpdateDeleteWhere) {
				return true;
			}
			if (u instanceof UpdateModify) {
				UpdateModify um = (UpdateModify) u;
				if (um.hasDeleteClause()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Expects SPARQL JSON results whose first binding has a variable "count". For example,
	 * {"results":{"bindings":[{"count":{"value":"42"}}]}} gives 42.
	 */
	public static int getSparqlTripleCountResult(String jsonResult) {
	
		Result r = new Gson().fromJson(jsonResult, Result.class);
		return r.getCount();		
	}

	class Result {
		Results results;
		class Results {
			Map<String,Object>[] bindings;
		}
		int getCount() {
			// -1 means no result rows. A non-integer value also gives -1.
			if (results == null || ArrayUtils.isEmpty(results.bindings)) {
				return -1;
			}
			//We want the "value" of the first map under the count key
			Map<String,String> row = (Map<String,String>) results.bindings[0].get("count");
			try {
				return Integer.parseInt(row.get("value"));
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}
}
