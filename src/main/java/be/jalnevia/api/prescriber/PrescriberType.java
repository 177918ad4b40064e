/*
 * Kinds of prescriber; DOCTOR is the only one declared.
 */
package be.jalnevia.api.prescriber;

public enum PrescriberType {
    DOCTOR
}
