package be.jalnevia.api.constraints;

import be.jalnevia.api.prescriber.Prescriber;

import javax.validation.ConstraintValidator;

/**
 * Checks a Prescriber against CanPrescribe; declares no methods of its own.
 */
interface Validator
extends ConstraintValidator<CanPrescribe, Prescriber> {
}
