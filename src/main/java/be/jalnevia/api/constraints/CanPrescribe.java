/*
 * Declares a Bean Validation constraint for Prescriber methods, fields and parameters; since
 * validatedBy is empty, it is checked only through a Validator implementation that the library's
 * caller supplies and registers.
 */
package be.jalnevia.api.constraints;

import be.jalnevia.api.prescriber.Prescriber;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.Payload;

/**
 * The annotated Prescriber may prescribe. The library's callers supply the {@link Validator}.
 */
@Documented
@Constraint(validatedBy = {})
@Target({ ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface CanPrescribe {
    String message() default "may not prescribe";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    // Typed on Prescriber, so an implementation validates Prescriber values annotated with
    // CanPrescribe.
    interface Validator
    extends ConstraintValidator<CanPrescribe, Prescriber> {
    }
}
