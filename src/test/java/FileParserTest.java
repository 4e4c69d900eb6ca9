/*
 * Reads the section named photo from a resource file with a header, then checks its text, int and
 * int-array tags and an int attribute of the whole file. It also checks the results for an absent
 * tag or attribute and for a file that does not exist.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import Game.GFileSystem.FileParser;

import org.junit.Test;

public class FileParserTest {
	@Test
	public void readsTagsFromAHeaderPrefixedFile() {
		String photo = FileParser.readFile("/sample.cfg", "photo");
		assertEquals("/a.png", FileParser.getTagText(photo, "image"));
		assertEquals(16, FileParser.getTagInt(photo, "tilew"));
		assertArrayEquals(new int[] {8, -15, 3}, FileParser.getTagIntArray(photo, "ref pixel"));
		assertEquals(12, FileParser.getAttrInt(FileParser.readFile("/sample.cfg", null), "lv"));
	}

	@Test
	public void aMissingTagOrFile() {
		String photo = FileParser.readFile("/sample.cfg", "photo");
		// An absent tag reads as empty text, so parsing it as an int throws NumberFormatException.
		assertEquals("", FileParser.getTagText(photo, "tileh"));
		assertEquals(-1, FileParser.getAttrInt(photo, "layer"));
		try {
			FileParser.getTagInt(photo, "tileh");
			fail();
		} catch (NumberFormatException expected) {
		}
		assertNull(FileParser.readFile("/missing.cfg", null));
	}
}
