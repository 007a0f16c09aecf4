package com.galvozo.devicemanager.models;

/**
 * One endpoint of a Multipoint list. No caller reads anything from it yet.
 */
public class SinglePoint {
}
