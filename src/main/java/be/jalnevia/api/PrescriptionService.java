package be.jalnevia.api;

import be.jalnevia.api.prescriber.CreatePrescription;
import be.jalnevia.api.series.PartialResult;

/**
 * The prescription service, as a prescriber and as an executor use it.
 */
public interface PrescriptionService {
    /**
     * The remote service, which holds contents encrypted; the library's caller hands it in.
     */
    interface Simplified {
        Prescription.Encrypted add(CreatePrescription<Prescription.Encrypted.Specification> request);

        Prescription.Encrypted get(be.jalnevia.api.prescriber.GetPrescription request);

        Prescription.Encrypted get(be.jalnevia.api.executor.GetPrescription request);

        be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted> list(
                be.jalnevia.api.prescriber.ListPrescriptions request);

        PartialResult<be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted> list(
                be.jalnevia.api.executor.ListPrescriptions request);
    }

    /**
     * The service whose contents travel encrypted while its caller sees plain text.
     */
    interface Ciphering {
        interface Simplified {
            Prescription.PlainText add(CreatePrescription<Prescription.PlainText.Specification> request);

            Prescription.PlainText get(be.jalnevia.api.prescriber.GetPrescription request);

            Prescription.PlainText get(be.jalnevia.api.executor.GetPrescription request);

            be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> list(
                    be.jalnevia.api.prescriber.ListPrescriptions request);

            PartialResult<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText> list(
                    be.jalnevia.api.executor.ListPrescriptions request);
        }
    }
}
