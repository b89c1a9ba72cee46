/*
 * Parses the raw result map of an authorization call. resultStatus is copied as is, and the result
 * string is split on '&' into name=value pairs, of which only auth_code and result_code are kept.
 * Fields stay null when the map, the result or a pair is missing.
 */
package com.cyvevio.bear.alipay;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus 为 "9000" 且 result_code 为 "200" 表示授权成功
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // result 形如 success="true"&auth_code="xxx"&result_code="200"
        for (String pair : result.split("&")) {
            // Only the first '=' splits a pair, so a value may itself contain '='; pairs with no
            // '=' are skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            String value = getValue(pair.substring(eq + 1), removeBrackets);
            if (name.equals("auth_code")) {
                authCode = value;
            } else if (name.equals("result_code")) {
                resultCode = value;
            }
        }
    }

    private static String getValue(String value, boolean removeBrackets) {
        // Strips one pair of surrounding double quotes, so a quoted 200 becomes 200; a single
        // quote character, of length 1, is left unchanged.
        if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
