package com.beldevel.dev2waldo.jsonrpc;

/**
 * Gson fills the fields by name. The static jsonrpc is skipped by Gson.
 */
@SuppressWarnings("UnusedDeclaration") // The fields are utilized by Gson
class JsonRpcResponse {

    // Constants
    static final String jsonrpc = "2.0";

    // Behaviour
    boolean isError() { return error != null && result == null; }
    String getErrorMessage() {
        if (error == null) return null;
        return error.message;
    }

    // Fields
    String id;
    /**
     * The RPC result must be a JSON string, or parsing fails.
     */
    String result;
    ErrorInfo error;

    // Auxilary structures
    static class ErrorInfo {
        String code;
        String message;
        String data;
    }
}
