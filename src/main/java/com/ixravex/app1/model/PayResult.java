package com.ixravex.app1.model;

/**
 * The pay SDK's result string, "resultStatus={9000};memo={...};result={...}". resultStatus is
 * the text inside the braces after "resultStatus=", or null when the string has none.
 */
public class PayResult {

    public String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        String prefix = "resultStatus={";
        int start = rawResult.indexOf(prefix);
        if (start < 0) {
            return;
        }
        start += prefix.length();
        int end = rawResult.indexOf("}", start);
        if (end < 0) {
            return;
        }
        resultStatus = rawResult.substring(start, end);
    }
}
