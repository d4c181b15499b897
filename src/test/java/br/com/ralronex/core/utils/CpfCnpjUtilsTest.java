/*
 * Checks CPF and CNPJ validation and formatting. The eleven-digit CPF and the fourteen-character
 * CNPJ, which may contain letters, are validated and punctuated. Other lengths and null are
 * invalid and are formatted back unchanged. Also checks that CpfCnpjUsername stores names in lower
 * case and shows them in upper case.
 */
package br.com.ralronex.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CpfCnpjUtilsTest {

  @Test
  void validatesAndFormatsCpf() {
    assertTrue(CpfCnpjUtils.isValidCpfCnpj("52998224725"));
    // Changing the last check digit by one makes the same number invalid.
    assertFalse(CpfCnpjUtils.isValidCpf("52998224726"));
    // Separators in the input are dropped before the standard punctuation is applied.
    assertEquals("529.982.247-25", CpfCnpjUtils.formatCpfCnpj("529982247-25"));
    // An invalid CPF is returned exactly as given, without punctuation.
    assertEquals("52998224726", CpfCnpjUtils.formatCpf("52998224726"));
  }

  @Test
  void validatesAndFormatsNumericAndAlphanumericCnpj() {
    assertTrue(CpfCnpjUtils.isValidCpfCnpj("11222333000181"));
    assertFalse(CpfCnpjUtils.isValidCnpj("11222333000182"));
    assertEquals("11.222.333/0001-81", CpfCnpjUtils.formatCpfCnpj("11222333000181"));
    assertTrue(CpfCnpjUtils.isValidCnpj("12ABC34501DE35"));
    // Lower-case letters and existing punctuation in the input still produce the upper-case
    // punctuated form.
    assertEquals("12.ABC.345/01DE-35", CpfCnpjUtils.formatCpfCnpj("12.abc.345/01de-35"));
  }

  @Test
  void givesOtherLengthsAndNullBackAsTheyCame() {
    assertFalse(CpfCnpjUtils.isValidCpfCnpj("123"));
    assertFalse(CpfCnpjUtils.isValidCpfCnpj(null));
    // An unknown length keeps its own dash, untouched.
    assertEquals("12-3", CpfCnpjUtils.formatCpfCnpj("12-3"));
    assertNull(CpfCnpjUtils.formatCpfCnpj(null));
  }

  @Test
  void usernamesAreStoredInLowerCaseAndShownInUpperCase() {
    assertEquals("12abc34501de35", CpfCnpjUsername.toStorage("12ABC34501DE35"));
    assertEquals("12ABC34501DE35", CpfCnpjUsername.toDisplay("12abc34501de35"));
    assertNull(CpfCnpjUsername.toDisplay(null));
  }
}
