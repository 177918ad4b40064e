/*
 * Describes what an executor gets back when listing prescriptions: an encrypted and a plain-text
 * form of a response, both carrying the prescription's registered id. An encrypted response is
 * built by response(rid) followed by prescriptionContent(encrypted). It turns into a plain-text
 * response with the same id through prescriptionContent(String). The plain-text constructor is
 * private, so in the shown code that conversion is the only way to make one.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.PrescriptionContent;
import be.jalnevia.api.Registered;

import java8.util.function.Function;

/**
 * An executor asks for the prescriptions it may execute.
 */
public class ListPrescriptions {
    public interface Response extends Registered {
        interface PlainText extends Response {
            String prescriptionContent();

            class Simple extends Registered.Simple implements PlainText {
                private final String content;

                private Simple(Prescription.RID rid, String content) {
                    super(rid);
                    this.content = content;
                }

                @Override
                public String prescriptionContent() {
                    return content;
                }

                /**
                 * Each call builds a new function that reads a response's plain text, for use with
                 * a stream's map, as in map(toContent()).
                 */
                public static Function<PlainText, String> toContent() {
                    return new Function<PlainText, String>() {
                        @Override
                        public String apply(PlainText response) {
                            return response.prescriptionContent();
                        }
                    };
                }
            }
        }

        interface Encrypted extends Response {
            PrescriptionContent.Encrypted prescriptionContent();

            class Simple extends Registered.Simple implements Encrypted {
                /**
                 * Not final: it is set after construction by the chained setter below and stays
                 * null until then.
                 */
                private PrescriptionContent.Encrypted content;

                private Simple(Prescription.RID rid) {
                    super(rid);
                }

                public static Encrypted.Simple response(Prescription.RID rid) {
                    return new Encrypted.Simple(rid);
                }

                public Encrypted.Simple prescriptionContent(PrescriptionContent.Encrypted content) {
                    this.content = content;
                    return this;
                }

                /**
                 * The same response with its content in plain text.
                 */
                public PlainText prescriptionContent(String content) {
                    // Only the id is taken from this response; the encrypted content is not
                    // carried into the plain-text one.
                    return new PlainText.Simple(rid(), content);
                }

                @Override
                public PrescriptionContent.Encrypted prescriptionContent() {
                    return content;
                }
            }
        }
    }
}
