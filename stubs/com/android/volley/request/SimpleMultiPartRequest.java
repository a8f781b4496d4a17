// Stand-in for Volley's request.SimpleMultiPartRequest (the Volley HTTP library is not served by
// any registry): a multipart/form-data body of text parts and file parts; the answer is a UTF-8
// string.
package com.android.volley.request;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleMultiPartRequest extends StringRequest {
	private final String mBoundary = "----VolleyBoundary" + System.currentTimeMillis();
	private final Map<String, String> mStringParams = new LinkedHashMap<String, String>();
	private final Map<String, String> mFileParams = new LinkedHashMap<String, String>();

	public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public void addStringParam(String name, String value) {
		mStringParams.put(name, value);
	}

	public void addFile(String name, String filePath) {
		mFileParams.put(name, filePath);
	}

	@Override
	protected String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	protected byte[] getBody() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> param : mStringParams.entrySet()) {
			writeUtf8(body, "--" + mBoundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ param.getValue() + "\r\n");
		}
		for (Map.Entry<String, String> param : mFileParams.entrySet()) {
			File file = new File(param.getValue());
			writeUtf8(body, "--" + mBoundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + param.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n");
			body.write(Files.readAllBytes(file.toPath()));
			writeUtf8(body, "\r\n");
		}
		writeUtf8(body, "--" + mBoundary + "--\r\n");
		return body.toByteArray();
	}

	private static void writeUtf8(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
