/*
 * Prepares a servlet response for a file download by setting its content type and a
 * Content-Disposition attachment header that carries the file name. The one-argument form passes
 * the PDF MIME type to the two-argument form, which sets both headers.
 */
package br.com.ralronex.core.utils.web;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public final class HeaderUtil {

	private HeaderUtil() {
		super();
	}

	public static void addPdfHeadersToResponse(HttpServletResponse response, String fileName) {
		addPdfHeadersToResponse(response, fileName, MediaType.APPLICATION_PDF_VALUE);
	}

	public static void addPdfHeadersToResponse(HttpServletResponse response, String fileName, String mimeType) {
		response.setContentType(mimeType);
		// Giving UTF-8 lets Spring encode file names with non-ASCII characters, such as accented
		// Portuguese, instead of writing them raw into the header.
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
				ContentDisposition.attachment().filename(fileName, StandardCharsets.UTF_8).build().toString());
	}

}
