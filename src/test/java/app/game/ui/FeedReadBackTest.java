/*
 * Checks the XML pull reader's event stream, and that FeedManager reads back the news, rankings
 * and offers it wrote to the emulator's in-memory record stores. Each round trip parses a feed
 * into one FeedManager and stores its XML. News goes to store "tqp_set" record 1 and rankings to
 * record 2, both through RecordStoreHelper; offers go through save. A second, fresh FeedManager
 * then reads the stored XML, so nothing can come from the writer's memory. The emulator is started
 * once for the class, and every manager shares its text panel.
 */
package app.game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.XmlParser;
import unnamed.Phone;
import unnamed.RecordStoreHelper;
import unnamed.ParseEvent;

/**
 * Issue 5: the XML reader's events, and FeedManager reading back what it
 * writes itself through the real record stores (the emulator's, in memory).
 */
public class FeedReadBackTest {
    /**
     * Format template that wraps a text in the English language element, the form in which the
     * feeds carry their texts.
     */
    private static final String EN = "<lang name=\"en\">%s</lang>";
    private static UpdateScreen provider;

    /**
     * Runs once for the class: FeedManager needs the text panel, which is fetched once the started
     * game has reached state 23.
     */
    @BeforeClass
    public static void emulator() throws Exception {
        Phone.start();
        Phone.waitForState(23);
        provider = GameManager.getTextPanel(GameManager.getInstance(MIDletBridge.getCurrentMIDlet(), 1));
    }

    @Test
    public void parserEvents() throws Exception {
        // The declaration and the whitespace-only text between tags yield no events; the padded
        // text inside b comes back trimmed.
        XmlParser in = new XmlParser(new StringReader(
                "<?xml version=\"1.0\"?>\n<a x=\"1\">\n  <b>  hi there \n</b>\n  <c/>\n</a>\n"));
        ParseEvent first = in.nextTag();
        assertEquals("1", first.getAttribute("x").getValue());
        List<String> events = new ArrayList<String>();
        events.add(first.getType() + first.getName());
        // Seven more calls: b opens, its text, b closes, the empty c gives a start and an end
        // event, a closes, and the end of document, whose name is null.
        for (int i = 0; i < 7; i++) {
            ParseEvent tag = in.nextTag();
            events.add(tag.getType() + (tag.getType() == 128 ? tag.getText() : tag.getName()));
        }
        assertEquals("[64a, 64b, 128hi there, 16b, 64c, 16c, 16a, 8null]", events.toString());
        // A call past the end returns the end-of-document event again rather than failing.
        assertEquals(8, in.nextTag().getType());
    }

    @Test
    public void newsReadBack() throws Exception {
        FeedManager writer = new FeedManager(provider);
        writer.parseItems(xml("<news>" + item("News one", "http://n/1") + item("News two", "http://n/2")
                + "</news>"), "news");
        // The test relies on loadNews reading record 1 of this store; the writer's own list is not
        // shared with the reader.
        new RecordStoreHelper("tqp_set").writeString(writer.buildNewsXml(), 1);
        FeedManager reader = new FeedManager(provider);
        reader.loadNews();
        // Both items come back in the order they were written.
        assertEquals(2, reader.getCount());
        assertEquals("News one", reader.getItem(0).getText());
        assertEquals("http://n/2", reader.getItem(1).getUrl());
        assertEquals("News two", reader.getItem(1).getText());
    }

    @Test
    public void rankingsReadBack() throws Exception {
        FeedManager writer = new FeedManager(provider);
        writer.parseRankings(xml("<ranking><table size=\"10\"><title>" + String.format(EN, "Week") + "</title>"
                + "<result name=\"ANNA\" rank=\"1\">900</result><result name=\"BEN\" rank=\"2\">800</result>"
                + "</table></ranking>"));
        new RecordStoreHelper("tqp_set").writeString(writer.buildRankingXml(), 2);
        RankingEntry table = new FeedManager(provider).takeRankings()[0];
        assertEquals("Week", table.getTitle());
        // Ranks, names and results are parallel arrays in the order of the result elements.
        assertArrayEquals(new String[] {"1", "2"}, table.getRanks());
        assertArrayEquals(new String[] {"ANNA", "BEN"}, table.getNames());
        assertArrayEquals(new String[] {"900", "800"}, table.getResults());
    }

    @Test
    public void offersReadBack() throws Exception {
        FeedManager writer = new FeedManager(provider);
        writer.parseItems(xml("<games>" + item("Play Rush", "http://g/rush.jad") + "</games>"), "games");
        writer.save();
        FeedManager reader = new FeedManager(provider);
        reader.load();
        assertEquals("Play Rush", reader.getItem(0).getText());
        assertEquals("http://g/rush.jad", reader.getItem(0).getUrl());
    }

    @Test
    public void markupAndMissingLanguagesReadBack() throws Exception {
        FeedManager writer = new FeedManager(provider);
        // The parser decodes the entities, so writing the XML back must escape the ampersand and
        // the less-than sign again for the read to give the same text and URL.
        writer.parseItems(xml("<news>" + item("Fish &amp; chips &lt;3", "http://n/1?a=1&amp;b=2") + "</news>"), "news");
        String stored = writer.buildNewsXml();
        new RecordStoreHelper("tqp_set").writeString(stored, 1);
        FeedManager reader = new FeedManager(provider);
        reader.loadNews();
        assertEquals("Fish & chips <3", reader.getItem(0).getText());
        assertEquals("http://n/1?a=1&b=2", reader.getItem(0).getUrl());
        // Only the English text is given; a language missing from the item must not reach the
        // stored XML as "null", and on failure the stored XML is shown.
        assertFalse(stored, stored.contains("null"));
    }

    @Test
    public void rankingsWithoutSizeReadBack() throws Exception {
        FeedManager writer = new FeedManager(provider);
        // The table has no size attribute, and the name holds an escaped ampersand.
        writer.parseRankings(xml("<ranking><table><title>" + String.format(EN, "Week") + "</title>"
                + "<result name=\"B&amp;B\" rank=\"1\">900</result></table></ranking>"));
        new RecordStoreHelper("tqp_set").writeString(writer.buildRankingXml(), 2);
        RankingEntry table = new FeedManager(provider).takeRankings()[0];
        assertEquals("Week", table.getTitle());
        assertArrayEquals(new String[] {"B&B"}, table.getNames());
    }

    @Test
    public void offersAfterOtherItemsReadBack() throws Exception {
        FeedManager writer = new FeedManager(provider);
        // A type 2 item with only a text, and no image, url or weight, comes before the offer; the
        // read-back list must still start with the offer.
        writer.parseItems(xml("<games><item type=\"2\"><text>" + String.format(EN, "Like us") + "</text></item>"
                + item("Play Rush", "http://g/rush.jad") + "</games>"), "games");
        writer.save();
        FeedManager reader = new FeedManager(provider);
        reader.load();
        assertEquals("Play Rush", reader.getItem(0).getText());
    }

    private static String item(String text, String url) {
        // Each item has an empty image, a text split over indented lines and a url, so the reader
        // must skip and trim the whitespace around them.
        return "<item type=\"0\" weight=\"3\">\n  <img></img>\n  <text>\n    " + String.format(EN, text)
                + "\n  </text>\n  <url>" + url + "</url>\n</item>\n";
    }

    private static XmlParser xml(String document) throws Exception {
        return new XmlParser(new StringReader(document));
    }
}
