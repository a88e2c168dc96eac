package com.dev.mywallet.untils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Finds a phone number's operator from the text of asset prefix.txt, a JSON object mapping each
 * operator name to the list of its four-digit prefixes: {"TELKOMSEL":["0811",...],...}.
 */
public class PrefixOperator {

    /**
     * Returns the operator whose list holds the first four digits of phone, or "" when none does
     * (or the text cannot be read); never null.
     */
    public String getData(String prefixJson, String phone) {
        if (prefixJson == null || phone == null || phone.length() < 4) {
            return "";
        }
        String prefix = phone.substring(0, 4);
        try {
            JSONObject operators = new JSONObject(prefixJson);
            Iterator<String> names = operators.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray prefixes = operators.getJSONArray(name);
                for (int i = 0; i < prefixes.length(); i++) {
                    if (prefix.equals(prefixes.getString(i))) {
                        return name;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
