/*
 * Holds an error response body: status code and reason phrase, exception class and message,
 * root-cause detail, request path, an optional code and validation violations. The exception
 * constructor fills most fields from an exception and an HttpStatus. Code and violations are set
 * afterwards through their setters. Lombok's @ToString builds the text form from the fields.
 */
package br.com.ralronex.core.exception;

import br.com.ralronex.core.validation.EloViolation;

import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.ToString;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.http.HttpStatus;

@ToString
public class ErrorMessage {

    /**
     * Set at construction by both constructors; there is no setter.
     */
    private Date timestamp = new Date();
    private int status;
    private String error;
    private String exception;
    private String message;
    private String path;
    private String detail;
    private String code;
    private Set<EloViolation> violations;

    public ErrorMessage() {

    }

    public ErrorMessage(final Exception ex, final HttpStatus status, final String path) {
        this.status = status.value();
        this.error = status.getReasonPhrase();
        // Falls back to the simple class name when the message is null, so this constructor never
        // leaves message null.
        this.message = Optional.ofNullable(ex.getMessage()).orElse(ex.getClass().getSimpleName());
        this.exception = ex.getClass().getName();
        // Commons Lang gives the short class name and message of the deepest cause, or of ex
        // itself when it has no cause.
        this.detail = ExceptionUtils.getRootCauseMessage(ex);
        this.path = path;
    }

    /**
     * A null argument is ignored and keeps the previous value; otherwise it stores an unmodifiable
     * view, so changes to the caller's set still show through.
     */
    public void setViolations(Set<EloViolation> violations) {
        if (Objects.nonNull(violations)) {
            this.violations = Collections.unmodifiableSet(violations);
        }
    }

    public String getMessage() {
        return this.message;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public String getException() {
        return this.exception;
    }

    public String getPath() {
        return this.path;
    }

    public int getStatus() {
        return this.status;
    }

    public String getError() {
        return this.error;
    }

    /**
     * Null until setViolations receives a non-null set.
     */
    public Set<EloViolation> getViolations() {
        return this.violations;
    }

}
