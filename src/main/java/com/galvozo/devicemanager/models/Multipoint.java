/*
 * Holds a copy of the given endpoints taken at construction. getEndpoints returns that internal
 * list, which callers can still modify.
 */
package com.galvozo.devicemanager.models;

import java.util.ArrayList;
import java.util.List;

public class Multipoint {

    private final List<SinglePoint> endpoints = new ArrayList<>();

    public Multipoint(List<SinglePoint> endpoints) {
        this.endpoints.addAll(endpoints);
    }

    public List<SinglePoint> getEndpoints() {
        return endpoints;
    }
}
