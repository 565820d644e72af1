/*
 * Part of the local stub server that stands in for the app's PHP backend: reads the
 * multipart/form-data bodies that the app's httpmime MultipartEntity posts (updateprofile.php,
 * creategroup.php, savechatcontent.php), as PHP's $_POST / $_FILES would.
 */
package stubserver;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Multipart {

	static class Part {
		String name, fileName, contentType;
		byte[] data;
	}

	/** Splits the body at the boundary; text parts go to fields, parts with a filename to files. */
	static void parse(byte[] body, String contentTypeHeader, Map<String, String> fields, Map<String, Part> files) {
		String boundary = param(contentTypeHeader, "boundary");
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			Part part = new Part();
			for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String key = line.substring(0, colon).trim().toLowerCase(), value = line.substring(colon + 1).trim();
				if (key.equals("content-disposition")) {
					part.name = param(value, "name");
					part.fileName = param(value, "filename");
				} else if (key.equals("content-type")) {
					part.contentType = value;
				}
			}
			int dataEnd = next - 2; // CRLF before the next delimiter
			part.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
			if (part.name != null) {
				if (part.fileName != null) {
					files.put(part.name, part);
				} else {
					String cs = part.contentType == null ? null : param(part.contentType, "charset");
					Charset charset = StandardCharsets.UTF_8;
					try {
						if (cs != null) {
							charset = Charset.forName(cs);
						}
					} catch (Exception e) {
						// unknown charset: keep UTF-8
					}
					fields.put(part.name, new String(part.data, charset));
				}
			}
			pos = next;
		}
	}

	static String param(String header, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
		if (!m.find()) {
			return null;
		}
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
