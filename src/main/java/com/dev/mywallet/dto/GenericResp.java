package com.dev.mywallet.dto;

import java.util.Map;

/**
 * Gson target of the server envelope {"success": bool, "data": {"key": "string value", ...}}.
 */
public class GenericResp {
    private boolean success;
    private Map<String, Object> data;

    public boolean isSuccess() {
        return success;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
