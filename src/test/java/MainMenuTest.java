/*
 * Tests the main menu's key rules by pressing keys on one shared menu: how the arrows move the
 * selection and that the settings screen flips music and its label. It also checks that help
 * scrolls until its last line is on the page and that about stops on its last page.
 */
import static org.junit.Assert.assertEquals;

import Game.GUI.GameMenuScreen;
import Game.GUI.MainMenu;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
	static MainMenu menu;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		menu = (MainMenu) Phone.top();
	}

	@Test
	public void selectionMovesByTheMenuRules() throws Exception {
		Phone.choose(0);
		Phone.press(Phone.RIGHT);
		assertEquals(1, menu.selected);
		// From button 1, the first left reaches 0 and the second wraps to 6.
		Phone.press(Phone.LEFT, 2);
		assertEquals("left wraps from the first button to the last", 6, menu.selected);
		Phone.press(Phone.RIGHT);
		assertEquals(0, menu.selected);
		// As traced here, down takes 0 to 4 and 3 to 6, and up takes 4 to 1.
		Phone.press(Phone.DOWN);
		assertEquals("down from the top row", 4, menu.selected);
		Phone.press(Phone.DOWN);
		assertEquals("the bottom row stays", 4, menu.selected);
		Phone.press(Phone.UP);
		assertEquals(1, menu.selected);
		Phone.choose(3);
		Phone.press(Phone.DOWN);
		assertEquals(6, menu.selected);
	}

	@Test
	public void settingsFlipsTheSoundLabelAndMusic() throws Exception {
		Phone.choose(3);
		Phone.press(Phone.SELECT);
		assertEquals(1, menu.screenState);
		boolean before = GameMenuScreen.musicOn;
		// Right and then left each flip musicOn, so the pair leaves it as it was.
		Phone.press(Phone.RIGHT);
		assertEquals(!before, GameMenuScreen.musicOn);
		assertEquals(GameMenuScreen.musicOn, menu.soundOn);
		Phone.press(Phone.LEFT);
		assertEquals(before, GameMenuScreen.musicOn);
		Phone.press(Phone.SELECT);
		assertEquals(0, menu.screenState);
	}

	@Test
	public void helpScrollsAndAboutTurnsPagesUpToTheEnd() throws Exception {
		Phone.choose(4);
		Phone.press(Phone.SELECT);
		assertEquals(2, menu.screenState);
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.get(menu.helpPanel, "scrollTop"));
		// Forty presses go past the end, so scrollTop stops at lineCount minus linesPerPage.
		Phone.press(Phone.DOWN, 40);
		int top = (Integer) Phone.get(menu.helpPanel, "scrollTop");
		int perPage = (Integer) Phone.get(menu.helpPanel, "linesPerPage");
		assertEquals("stops with the last line on the page", Phone.get(menu.helpPanel, "lineCount"), top + perPage);
		Phone.press(Phone.SELECT);

		Phone.choose(5);
		Phone.press(Phone.SELECT);
		assertEquals(3, menu.screenState);
		// Eight presses are more than the pages left, so the page stops at 6.
		Phone.press(Phone.DOWN, 8);
		assertEquals("the last page", 6, menu.creditsPanel.page);
		Phone.press(Phone.UP);
		assertEquals(5, menu.creditsPanel.page);
		Phone.press(Phone.SELECT);
		assertEquals(0, menu.screenState);
	}
}
