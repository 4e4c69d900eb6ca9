/*
 * Reads a resource file made of a fixed text header and a UTF-8 body, and pulls values out of
 * simple <tag>value</tag> markup. readFile gets the body length from the header's size tag, then
 * returns the whole body or one tag's text. The find methods search from a given offset and record
 * in the static endOffset where the last found element ends, so a caller can pass getEndOffset
 * back as the next begin to walk repeated tags. The get methods search from zero.
 */
package Game.GFileSystem;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源文件解析器。
 */

public final class FileParser extends ResourceOpener {

	/**
	 * Static and shared, so each successful findTagText on any string replaces it; readFile resets
	 * it to 0.
	 */
	static int endOffset = 0;// 最后结束字符的位置，为>+1

	public static final String readFile(String fileName, String tag_name) {// 读取资源文件tag_name为空的时候读取整个文件
		endOffset = 0;
		InputStream inputStream = null;
		try {
			// The lookup goes through ResourceOpener's class, so a name without a leading slash
			// resolves against that class's package.
			inputStream = instance.getClass()
					.getResourceAsStream(
							fileName);
			if (inputStream == null) {
				System.out.println("GFileParse::readFile: file " + fileName
						+ " open error.");
				return null;
			}

			// The first 28 bytes are a text header whose "file size" tag gives the body length.
			// The body follows as UTF-8. Open failures and a file shorter than the header or the
			// size return null, while any other exception, including a missing or non-numeric
			// size, returns "".
			int headerSize = 28;
			byte[] fileHeader = new byte[headerSize];
			DataInputStream dataStream = new DataInputStream(inputStream);
			dataStream.readFully(fileHeader);

			// The header is decoded with the platform default charset, unlike the body.
			String strHeader = new String(fileHeader);
			int dataSize = getTagInt(strHeader, "file size");

			byte[] fileData = new byte[dataSize];
			dataStream.readFully(fileData);

			String strData = new String(fileData, "UTF-8");
			if (tag_name != null && !"".equals(tag_name)) {
				return getTagText(strData, tag_name);
			}
			return strData;
		} catch (EOFException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static final int getEndOffset() {
		return endOffset;
	}

	public static final String getTagText(String strData, String tag_name) {
		return findTagText(strData, tag_name, 0);
	}

	public static final String findTagText(String strData, String tag_name,
			int begin) {
		String strText = "";
		try {
			// If either tag is missing, the result stays empty and endOffset keeps its old value.
			int offset0 = strData.indexOf("<" + tag_name + ">", begin);// 头标号0
			if (offset0 >= 0) {
				// offset1 is the '>' that closes the opening tag, so the text starts right after
				// it.
				int offset1 = strData.indexOf(">", offset0 + 1);// 头标号1
				int offset2 = strData.indexOf("</" + tag_name + ">", offset1 + 1);// 尾标号2
				if (offset2 >= 0) {
					strText = strData.substring(offset1 + 1, offset2);
					int offset3 = strData.indexOf(">", offset2 + 1);
					// Points just past the closing tag's '>': for "<a>5</a>" the text is "5" and
					// endOffset becomes 8.
					endOffset = offset3 + 1;
				}
			}
		} catch (Exception e) {
			System.out.println("error tag: " + tag_name);
		}

		return strText;
	}

	public static final int getTagInt(String strData, String tag_name) {
		return findTagInt(strData, tag_name, 0);
	}

	public static final int findTagInt(String strData, String tag_name,
			int begin) {
		String strText = findTagText(strData, tag_name, begin);
		// A missing or empty tag yields "" here, which parseInt rejects with
		// NumberFormatException.
		return Integer.parseInt(strText);
	}

	public static final int[] getTagIntArray(String strData, String tag_name) {
		return findTagIntArray(strData, tag_name, 0);
	}

	public static final int[] findTagIntArray(String strData, String tag_name,
			int begin) {
		String strText = findTagText(strData, tag_name, begin);

		int length = strText.length();
		// Count is commas plus one, so "4,5,6" fills three ints; values must be bare integers,
		// since parseInt does not trim spaces and an empty piece as in "4,,6" throws.
		int count = 1;
		for (int i = 0; i < length; i++) {
			if (strText.charAt(i) == ',') {
				count++;
			}
		}
		int[] data = new int[count];

		int prePos = 0;
		int pos = 0;
		for (int i = 0; i < length; i++) {
			if (strText.charAt(i) == ',') {
				String subStr = strText.substring(prePos, i);
				int value = Integer.parseInt(subStr);
				data[pos] = value;
				prePos = i + 1;
				pos++;
			}
		}
		// The last value has no trailing comma, so it is parsed after the loop.
		String subStr = strText.substring(prePos, length);
		int value = Integer.parseInt(subStr);
		data[pos] = value;

		return data;
	}

	public static final int getAttrInt(String strData, String tag_name) {
		return findAttrInt(strData, tag_name, 0);
	}

	public static final int findAttrInt(String strData, String attr_name,
			int begin) {
		// Returns -1 when the tag start or its closing '>' is missing, and never changes
		// endOffset.
		int offset0 = strData.indexOf("<" + attr_name, begin);
		if (offset0 < 0)
			return -1;

		// Skips '<' and the name, so "<hp12>" with name hp parses 12; the digits must follow the
		// name directly.
		int offset1 = offset0 + attr_name.length() + 1;
		int offset2 = strData.indexOf(">", offset1);
		if (offset2 < 0)
			return -1;

		String sub_str = strData.substring(offset1, offset2);
		return Integer.parseInt(sub_str);
	}
}
