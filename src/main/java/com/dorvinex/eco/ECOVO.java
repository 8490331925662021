package com.dorvinex.eco;

import java.io.Serializable;

/**
 * One opening of the raw eco table: its ECO code and the name of the variation.
 */
public class ECOVO implements Serializable {
    private static final long serialVersionUID = 1L;

    public String eco;
    public String varName;

    public ECOVO(String eco, String varName) {
        this.eco = eco;
        this.varName = varName;
    }
}
