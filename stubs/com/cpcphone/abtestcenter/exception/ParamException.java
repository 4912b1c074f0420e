// Stand-in for the maker's AB-test client (com.cpcphone.abtestcenter), which is not served by any registry.
package com.cpcphone.abtestcenter.exception;

/** A required request parameter is missing. */
public class ParamException extends Exception {
    private final String errorMessage;

    public ParamException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
