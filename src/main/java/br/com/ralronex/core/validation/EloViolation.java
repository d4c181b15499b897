package br.com.ralronex.core.validation;

/**
 * One validation failure in an error body.
 */
public record EloViolation(String field, String message) {
}
