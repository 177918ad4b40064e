package be.jalnevia.api.executor;

/**
 * An executor asks for a prescription.
 */
public class GetPrescription {
}
