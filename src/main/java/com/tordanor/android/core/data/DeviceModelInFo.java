/*
 * Identifies a device model by seven android.os.Build values and records its known issues as enum
 * names. Equality and hashing both use the array from buildFields, so they compare the same fields
 * in the same order and ignore issuesSet. The no-argument constructor leaves every field,
 * issuesSet included, null.
 */
package com.tordanor.android.core.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A device model, as android.os.Build describes it, with the names of its known issues. Two
 * models are equal when all their build fields are; the issues take no part.
 */
public class DeviceModelInFo {

    public String buildBOARD;
    public String buildBRAND;
    public String buildDEVICE;
    public String buildHARDWARE;
    public String buildMANUFACTURER;
    public String buildMODEL;
    public String buildPRODUCT;
    public Set<String> issuesSet;

    public DeviceModelInFo() {
    }

    public DeviceModelInFo(String board, String brand, String device, String hardware,
                           String manufacturer, String model, String product, Issues... issues) {
        buildBOARD = board;
        buildBRAND = brand;
        buildDEVICE = device;
        buildHARDWARE = hardware;
        buildMANUFACTURER = manufacturer;
        buildMODEL = model;
        buildPRODUCT = product;
        issuesSet = new HashSet<>();
        // Stores each issue by name; with no issues the set is empty, and a repeated issue is kept
        // once.
        for (Issues issue : issues) {
            issuesSet.add(issue.name());
        }
    }

    private String[] buildFields() {
        return new String[]{buildBOARD, buildBRAND, buildDEVICE, buildHARDWARE, buildMANUFACTURER,
                buildMODEL, buildPRODUCT};
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares element by element with null-safe equals, so two models that both
        // lack, say, the board still match.
        return o instanceof DeviceModelInFo
                && Arrays.equals(buildFields(), ((DeviceModelInFo) o).buildFields());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(buildFields());
    }

    @Override
    public String toString() {
        return "DeviceModelInFo{board=" + buildBOARD + ", brand=" + buildBRAND + ", device="
                + buildDEVICE + ", hardware=" + buildHARDWARE + ", manufacturer="
                + buildMANUFACTURER + ", model=" + buildMODEL + ", product=" + buildPRODUCT
                + ", issues=" + issuesSet + "}";
    }
}
