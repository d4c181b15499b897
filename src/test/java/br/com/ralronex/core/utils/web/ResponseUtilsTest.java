/*
 * Checks each writePdfToResponse overload of ResponseUtils against a mock servlet response. Every
 * case expects the same body bytes and the same encoded Content-Disposition, checked through the
 * shared assertPdf helper. The overloads differ in content type and Content-Length: byte arrays
 * and unsized streams get the full length, an explicit length is passed through, and a null length
 * leaves the header unset.
 */
package br.com.ralronex.core.utils.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class ResponseUtilsTest {

  /**
   * The ó takes two bytes in UTF-8, so the byte length differs from the string length and the
   * length checks cover the encoding.
   */
  private static final byte[] PDF = "%PDF-1.4 relat\u00f3rio".getBytes(StandardCharsets.UTF_8);
  /**
   * The ó appears as its UTF-8 bytes C3 B3, percent-encoded in the filename* form.
   */
  private static final String DISPOSITION = "attachment; filename*=UTF-8''relat%C3%B3rio.pdf";

  private static void assertPdf(MockHttpServletResponse response, String contentType) {
    assertEquals(contentType, response.getContentType());
    assertEquals(DISPOSITION, response.getHeader("Content-Disposition"));
    assertArrayEquals(PDF, response.getContentAsByteArray());
  }

  @Test
  void writesBytesAndBufferedStreamsWithTheirLength() throws Exception {
    var bytes = new MockHttpServletResponse();
    ResponseUtils.writePdfToResponse(bytes, PDF, "relat\u00f3rio.pdf");
    assertPdf(bytes, "application/pdf");
    assertEquals(PDF.length, bytes.getContentLength());

    var typed = new MockHttpServletResponse();
    ResponseUtils.writePdfToResponse(typed, PDF, "relat\u00f3rio.pdf", "application/octet-stream");
    assertPdf(typed, "application/octet-stream");

    // A stream without a given length is still expected to report the full byte count.
    var stream = new MockHttpServletResponse();
    ResponseUtils.writePdfToResponse(stream, new ByteArrayInputStream(PDF), "relat\u00f3rio.pdf");
    assertPdf(stream, "application/pdf");
    assertEquals(PDF.length, stream.getContentLength());
  }

  @Test
  void streamsWithTheGivenLengthOrNone() throws Exception {
    var sized = new MockHttpServletResponse();
    ResponseUtils.writePdfToResponse(sized, new ByteArrayInputStream(PDF), "relat\u00f3rio.pdf", (long) PDF.length);
    assertPdf(sized, "application/pdf");
    assertEquals(PDF.length, sized.getContentLengthLong());

    // A null length must leave Content-Length unset.
    var chunked = new MockHttpServletResponse();
    ResponseUtils.writePdfToResponse(chunked, new ByteArrayInputStream(PDF), "relat\u00f3rio.pdf", null);
    assertPdf(chunked, "application/pdf");
    assertNull(chunked.getHeader("Content-Length"));
  }
}
