/*
 * Static helpers that send a file body in an HTTP response, each setting headers through
 * HeaderUtil before writing, since headers can no longer change once the body is committed.
 */
package br.com.ralronex.core.utils.web;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public final class ResponseUtils {
	
	private ResponseUtils() {
		super();
	}

	public static void writePdfToResponse(HttpServletResponse response, byte[] arquivo, String fileName)
			throws IOException {
		HeaderUtil.addPdfHeadersToResponse(response, fileName);
		response.setContentLength(arquivo.length);
		response.getOutputStream().write(arquivo);
	}

	public static void writePdfToResponse(HttpServletResponse response, byte[] arquivo, String fileName, String mimeType)
			throws IOException {
		HeaderUtil.addPdfHeadersToResponse(response, fileName, mimeType);
		response.setContentLength(arquivo.length);
		response.getOutputStream().write(arquivo);
	}

	public static void writePdfToResponse(HttpServletResponse response, InputStream arquivo, String fileName)
			throws IOException {
		HeaderUtil.addPdfHeadersToResponse(response, fileName);
		// Reads the whole stream into memory so its exact length is known for the Content-Length
		// header; the stream is not closed here.
		byte[] byteArray = IOUtils.toByteArray(arquivo);
		response.setContentLength(byteArray.length);
		response.getOutputStream().write(byteArray);
	}

	public static void writePdfToResponse(HttpServletResponse response, InputStream arquivo, String fileName, Long contentLength)
			throws IOException {
		HeaderUtil.addPdfHeadersToResponse(response, fileName);
		// A null length leaves the header unset, so the response goes out without a declared
		// length.
		if (Objects.nonNull(contentLength)) {
			response.setContentLengthLong(contentLength);
		}
		// Copies the stream without holding it all in memory; flushBuffer then commits headers and
		// body.
		arquivo.transferTo(response.getOutputStream());
		response.flushBuffer();
	}

}
