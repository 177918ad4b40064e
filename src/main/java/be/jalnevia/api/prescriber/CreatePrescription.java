package be.jalnevia.api.prescriber;

/**
 * Asks to add a prescription made to a specification.
 */
public class CreatePrescription<S> {
    public final S customizations;

    public CreatePrescription(S customizations) {
        this.customizations = customizations;
    }
}
