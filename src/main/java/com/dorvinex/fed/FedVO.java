package com.dorvinex.fed;

import java.io.Serializable;

/**
 * A country of the federation table in assets, keyed by its two-letter ISO code: its name, its
 * chess federation code and its ISO3 code.
 */
public class FedVO implements Serializable {
    private static final long serialVersionUID = 1L;

    public String countryName;
    public String chessFed3;
    public String ISO3;

    public FedVO(String countryName, String chessFed3, String ISO3) {
        this.countryName = countryName;
        this.chessFed3 = chessFed3;
        this.ISO3 = ISO3;
    }
}
