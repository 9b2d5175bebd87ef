/*
 * Splits the Alipay result string into its status, memo and result parts, each found by the prefix
 * of its ";"-separated piece. parseResult must be called afterwards for isSignOk to reflect the
 * result part.
 */
package com.velbelio.alipay;

/**
 * The raw answer of PayTask.pay, resultStatus={...};memo={...};result={...}, split into its parts.
 */
public class PayResult {
    private String resultStatus;
    private String memo;
    private String result;
    public boolean isSignOk;

    /**
     * A null answer (no payment was started) leaves every part null.
     */
    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // Takes the text between "={" and the last "}"; for example, "memo={done}" gives
            // "done".
            String value = part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
            // This check comes before the "result" one because "resultStatus" also starts with
            // "result"; swapping the two would store the status in result.
            if (part.startsWith("resultStatus")) {
                resultStatus = value;
            } else if (part.startsWith("memo")) {
                memo = value;
            } else if (part.startsWith("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * The cashier marks a paid and signed result with success="true".
     */
    public void parseResult() {
        // isSignOk stays false until this is called.
        isSignOk = result != null && result.contains("success=\"true\"");
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
