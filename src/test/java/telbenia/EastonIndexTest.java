/*
 * Drives the EastonIndex MIDlet in a headless emulator, checking which screen is current after
 * each command and what the result item shows after a search. Each test launches a fresh MIDlet in
 * start and sends commands straight to commandAction. Screen changes can land later, so press and
 * shows poll the display before asserting. search goes from the about page to the search page,
 * find types the letters and confirms, and lines builds the expected list text.
 */
package telbenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

public class EastonIndexTest {
    /**
     * Expected matches for "Ab", in display order.
     */
    private static final String[] AB = {"Abaddon", "Abagtha", "Abana", "Abarim", "Abba", "Abda",
        "Abdeel", "Abdi", "Abdiel", "Abdon", "Abednego", "Abel", "Abel-beth-maachah", "Abel-cheramim",
        "Abel-meholah", "Abel-mizraim", "Abel-shittim", "Abez", "Abia", "Abi-albon", "Abiasaph",
        "Abiathar", "Abib", "Abida", "Abidan", "Abieezer", "Abiel", "Abiezrite", "Abigail", "Abihail",
        "Abihu", "Abihud", "Abijah", "Abijam", "Abilene", "Abimael", "Abimelech", "Abinadab", "Abinoam",
        "Abiram", "Abishag", "Abishai", "Abishua", "Abishur", "Abital", "Abitub", "Abjects", "Ablution",
        "Abner", "Abomination", "Abraham", "Abrahams_bosom", "Abram", "Abronah", "Absalom"};
    private static final String[] ZO = {"Zoan", "Zoar", "Zobah", "Zohar", "Zoheleth", "Zoheth", "Zophah",
        "Zophar", "Zophim-Field-of", "Zorah"};

    private EastonIndex midlet;

    @Before
    public void start() {
        // Launches the MIDlet inside the emulator, then fetches the current MIDlet and casts it so
        // the test can reach its screens and commands.
        Headless.main(new String[] {"--usesystemclassloader", "telbenia.EastonIndex"});
        midlet = (EastonIndex) MIDletBridge.getCurrentMIDlet();
    }

    @Test
    public void startShowsAboutPage() throws InterruptedException {
        shows(midlet.get_fpage());
    }

    @Test
    public void okShowsSearchPageAndBackShowsAboutPage() throws InterruptedException {
        press(midlet.get_okCommand1(), midlet.get_fpage(), midlet.get_spage());
        press(midlet.get_backCommand1(), midlet.get_spage(), midlet.get_fpage());
    }

    @Test
    public void searchListsEveryEntryStartingWithTheLetters() throws InterruptedException {
        search("Ab");
        assertEquals("Words That Starts With -Ab- Are:", midlet.get_stringItem2().getLabel());
        assertEquals(lines(AB), midlet.get_stringItem2().getText());
    }

    @Test
    public void searchWithNoMatchSaysNotFound() throws InterruptedException {
        // Lowercase "ab" finds nothing while "Ab" does, so matching is case-sensitive.
        search("ab");
        assertNotFound();
    }

    @Test
    public void backClearsTheListForTheNextSearch() throws InterruptedException {
        // Going back between searches must clear the old list: the Zo result must equal ZO
        // exactly, with no Ab entries left over, and a later miss must still show the not-found
        // text.
        search("Ab");
        press(midlet.get_backCommand2(), midlet.get_lpage(), midlet.get_spage());
        find("Zo");
        assertEquals(lines(ZO), midlet.get_stringItem2().getText());

        press(midlet.get_backCommand2(), midlet.get_lpage(), midlet.get_spage());
        find("ab");
        assertNotFound();
    }

    @Test
    public void exitEndsTheMidlet() throws InterruptedException {
        midlet.commandAction(midlet.get_exitCommand1(), midlet.get_fpage());
        // Waits up to 250 × 20 ms = 5 s for the emulator to replace the MIDlet; the launcher
        // taking its place shows the exit went through.
        for (int i = 0; i < 250 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(20);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    private void search(String letters) throws InterruptedException {
        press(midlet.get_okCommand1(), midlet.get_fpage(), midlet.get_spage());
        find(letters);
    }

    private void find(String letters) throws InterruptedException {
        midlet.get_txt1index().setString(letters);
        press(midlet.get_okCommand2(), midlet.get_spage(), midlet.get_lpage());
    }

    private void assertNotFound() {
        assertTrue(midlet.get_stringItem2().getLabel().startsWith("The Word You Are Looking For Is Not Found."));
        assertEquals("Please, Try Refinning Your Search", midlet.get_stringItem2().getText());
    }

    private void press(Command command, Displayable page, Displayable next) throws InterruptedException {
        // Confirms the expected page is current before sending the command, so a command is never
        // aimed at a screen that is not showing.
        shows(page);
        midlet.commandAction(command, page);
        shows(next);
    }

    private void shows(Displayable page) throws InterruptedException {
        // Polls every 20 ms for up to 250 tries, about 5 s, since the display switch may land
        // after commandAction returns; assertSame then fails if it never does.
        for (int i = 0; i < 250 && midlet.getDisplay().getCurrent() != page; i++) {
            Thread.sleep(20);
        }
        assertSame(page, midlet.getDisplay().getCurrent());
    }

    /**
     * Example: {"Zoan","Zoar"} gives "\nZoan\nZoar", with a newline before each entry, matching
     * the item's text.
     */
    private static String lines(String[] entries) {
        StringBuilder text = new StringBuilder();
        for (String entry : entries) {
            text.append('\n').append(entry);
        }
        return text.toString();
    }
}
