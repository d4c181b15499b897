/*
 * Cleans CPF and CNPJ values, checks their length and check digits with the Stella validators, and
 * punctuates valid values with the Stella formatters. The format methods clean the input first and
 * then validate it. When validation fails they return the caller's original text, so masked or raw
 * input can be passed safely. formatCpfCnpj picks the CPF or CNPJ path from the length after
 * cleaning, which must be 11 or 14.
 */
package br.com.ralronex.core.utils;

import br.com.caelum.stella.format.CNPJFormatter;
import br.com.caelum.stella.format.CPFFormatter;
import br.com.caelum.stella.validation.CNPJValidator;
import br.com.caelum.stella.validation.CPFValidator;

import java.util.Objects;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.StringUtils;

@UtilityClass
public class CpfCnpjUtils {

  private static final int CPF_LENGTH = 11;
  private static final int CNPJ_LENGTH = 14;

  public static String normalizeAlphaNumeric(String value) {

    if(Objects.isNull(value)) {
      return null;
    }

    // Removes every character except ASCII letters and digits, then uppercases the rest, so
    // "ab.12-c" becomes "AB12C"; formatCnpj and formatCpfCnpj use this form.
    return value.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
  }

  public static String normalizeNumbers(String value) {

    if(Objects.isNull(value)) {
      return null;
    }

    return value.replaceAll("[^0-9]", "");
  }

  public static boolean isValidCpf(String value) {

    if(Objects.isNull(value) || value.length() != CPF_LENGTH) {
      return false;
    }

    // The length check above means only 11-character strings reach the validator, and false tells
    // it to expect unformatted digits.
    return new CPFValidator(false).invalidMessagesFor(value).isEmpty();
  }

  public static boolean isValidCnpj(String value) {

    if(StringUtils.isBlank(value) || value.length() != CNPJ_LENGTH) {
      return false;
    }

    return new CNPJValidator(false).invalidMessagesFor(value).isEmpty();
  }

  public static boolean isValidCpfCnpj(String value) {

    if(StringUtils.isBlank(value)) {
      return false;
    }

    // Any other length, such as 12 or 13 characters, falls through and returns false.
    if(value.length() == CPF_LENGTH) {
      return isValidCpf(value);
    }

    if(value.length() == CNPJ_LENGTH) {
      return isValidCnpj(value);
    }

    return false;
  }

  public static String formatCpf(String value) {

    var cpf = normalizeNumbers(value);

    // The check runs on the digits-only form, so "123.456.789-09" is validated as "12345678909";
    // on failure the unstripped input is returned.
    if(!isValidCpf(cpf)) {
      return value;
    }

    return new CPFFormatter().format(cpf);
  }

  public static String formatCnpj(String value) {

    var cnpj = normalizeAlphaNumeric(value);

    if(!isValidCnpj(cnpj)) {
      return value;
    }

    return new CNPJFormatter().format(cnpj);
  }

  public static String formatCpfCnpj(String value) {

    var normalized = normalizeAlphaNumeric(value);

    if(Objects.isNull(normalized)) {
      return null;
    }

    // The length is measured after stripping, so "123.456.789-09" (14 characters as typed) goes to
    // the CPF path because it cleans down to 11.
    if(normalized.length() == CPF_LENGTH) {
      return formatCpf(normalized);
    }

    if(normalized.length() == CNPJ_LENGTH) {
      return formatCnpj(normalized);
    }

    // Other lengths, including an empty string after stripping, return the input unchanged.
    return value;
  }

}
