/*
 * Declares only a private List<String> operator field, which starts null.
 */
package com.dev.mywallet.model;

import java.util.List;

public class Provider {
    private List<String> operator;
}
