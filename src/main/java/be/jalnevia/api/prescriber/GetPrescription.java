package be.jalnevia.api.prescriber;

/**
 * A prescriber asks for one of its prescriptions.
 */
public class GetPrescription {
}
