package cn.alletia.nga.common;

/**
 * The mobile operator, from the SIM's operator code.
 */
public enum CarrierType {
    /**
     * UNKNOWN covers any operator not listed.
     */
    CMCC, UNICOM, TELECOM, UNKNOWN
}
