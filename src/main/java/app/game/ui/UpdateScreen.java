/*
 * Runs the service pages around one update document fetched over HTTP. goToState records the page
 * in the manager and either shows a page or starts an action; pages 29 and 32 call fetch, and
 * onEvent applies the answer, saves it with saveState and picks the next page. The join form flows
 * through commandAction, post and the posting branch of onEvent to pages 35 to 37. Page 25 picks a
 * tariff and SMS text, page 26 sends the SMS, and onStatus ends on 27 or 28. State persists in
 * store "tqp_set", whose record order saveState fixes.
 */
package app.game.ui;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import unnamed.BillingManager;
import unnamed.Crypto;
import unnamed.XmlParser;
import unnamed.EventListener;
import unnamed.HttpRequest;
import unnamed.Product;
import unnamed.Network;
import unnamed.RecordStoreHelper;
import unnamed.SmsMessenger;
import unnamed.StatusListener;
import unnamed.ParseEvent;
import unnamed.Tariff;

/**
 * The pages of the service: fetches the update document, keeps it for offline
 * use, and runs each page's action (see goToState).
 */
final class UpdateScreen implements CommandListener, EventListener, StatusListener {
	// languages the game offers, the order of the news text arrays
	private static final String[] LANG_CODES={"en","de","it","es","fr","pt"};
	// settings (encrypted), news, ranking, the update document, counter
	private static final int RECORDS=8;

	/**
	 * Page texts by the numeric key of the language file; keys the file lacks stay null.
	 */
	String[] strings;

	private GameManager manager;
	private String nickName="";
	/**
	 * Persisted in the settings record; once true, the join page is skipped after a fetch.
	 */
	private boolean joined;
	/**
	 * Kept as decimal text in record 7 and read back with readInt.
	 */
	private int counter;
	private String newsXml="";
	private String rankingXml="";
	/**
	 * Raw bytes of the last update document, stored as record 3 and applied again at startup so
	 * the pages have content offline.
	 */
	private byte[] document=new byte[0];
	/**
	 * Both message arrays are indexed by channel 1 to 15, as built by byChannel; slot 0 is null.
	 */
	private String[] fbMessages;
	private String[] joinMessages;
	private String fbWeight;
	private String joinWeight;
	private String fbUrl;
	private String version;
	private String versionUrl;
	/**
	 * Page to return to when the join form is cancelled, set by page 34.
	 */
	private int formPage;
	private Hashtable joinForm;
	/**
	 * True while a join request is out, so onEvent reads the next answer as the join reply and not
	 * as an update document.
	 */
	private boolean posting;
	/**
	 * Set by paymentText for page 25 and used when page 26 sends the SMS.
	 */
	private Tariff tariff;
	private String smsText;

	UpdateScreen(GameManager manager)
	{
		this.manager=manager;
		// Store and session go into the manager first because applyDocument and saveState below
		// fetch them from there.
		GameManager.setSettingsStore(manager,new RecordStoreHelper("tqp_set"));
		GameManager.setSession(manager,new FeedManager(this));
		loadStrings();
		RecordStoreHelper store=GameManager.getSettingsStore(manager);
		if (!store.isEmpty()) {
			// Record 0 was XORed with the same key by saveState, so calling encrypt again restores
			// the plain XML.
			parseSettings(Crypto.encrypt(store.readRecord(0),Crypto.getKey()));
			counter=store.readInt(7);
			byte[] stored=store.readRecord(3);
			if (stored!=null) {
				applyDocument(stored);
			}
		}
		// Writes every record, so a first run leaves the store with its full layout.
		saveState(this);
	}

	/**
	 * Loads the page texts in the language of the manager's channel.
	 */
	final void loadStrings()
	{
		// Keys outside 0 to 101 throw; the catch sits outside the loop, so the remaining lines of
		// the file are not read.
		strings=new String[102];
		try {
			InputStreamReader reader=new InputStreamReader(getClass().getResourceAsStream("/lang/"+getCurrentLanguage()+"/tqp.txt"),"UTF-8");
			StringBuffer line=new StringBuffer();
			int ch;
			do {
				ch=reader.read();
				// Treating -1 like a newline also stores a last line that has no line break.
				if (ch=='\n' || ch==-1) {
					String text=line.toString();
					int eq=text.indexOf('=');
					// eq>0 skips lines without a key. Example: "14=Back" gives strings[14]="Back".
					if (eq>0) {
						strings[Integer.parseInt(text.substring(0,eq).trim())]=text.substring(eq+1).trim();
					}
					line.setLength(0);
				} else if (ch!='\r') {
					// Carriage returns are dropped above, so CRLF files parse like LF files.
					line.append((char)ch);
				}
			} while (ch!=-1);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a page: records state and id in the manager, puts up the page
	 * (when showPage is set) and starts its action.
	 * @param state the manager's screen state
	 * @param id the page
	 * @param showPage put up the page: its renderer, and the service takes the
	 *        screen (not for 32, shown behind the game's SYNCHRO bar or on the
	 *        screen the service already has)
	 */
	final void goToState(int state, int id, boolean showPage)
	{
		// Read before it is overwritten because page 34 branches on the page it came from.
		int previousId=GameManager.getScreenId(manager);
		GameManager.setScreenState(manager,state);
		GameManager.setScreenId(manager,id);
		switch (id) {
			// Page 29 fetches without a page of its own; onEvent chooses what follows.
			case 29:
				fetch();
				return;
			case 32:
				if (showPage) {
					page(strings[0],null,null,strings[14],false);
				}
				fetch();
				return;
			case 21:
				// Pages 21 and 39 show nothing and go straight back to the game through page 20.
				goToState(1,20,false);
				return;
			case 39:
				openUrl(versionUrl);
				goToState(1,20,false);
				return;
			case 22:
				page(joinMessages[GameManager.getChannel(manager)],null,strings[1],strings[2],showPage);
				return;
			case 23:
				// With the ad shown the session loads everything, otherwise news only; null slots
				// are left out of the page.
				FeedManager session=GameManager.getSession(manager);
				if (GameManager.isAdShown(manager)) {
					session.load();
				} else {
					session.loadNews();
				}
				Vector found=new Vector();
				for (int i=0; i<session.getCount(); i++) {
					if (session.getItem(i)!=null) {
						found.addElement(session.getItem(i));
					}
				}
				NewsItem[] items=new NewsItem[found.size()];
				found.copyInto(items);
				page(null,items,null,strings[4],showPage);
				return;
			case 33:
				page(strings[6],null,strings[5],null,showPage);
				return;
			case 34:
				// Coming from 35 resends the kept joinForm. From any page but 33 the caller
				// becomes formPage; from 33 it is kept, so a cancel after a validation error still
				// returns to where the form was opened.
				if (previousId==35) {
					post();
				} else if (previousId!=33) {
					formPage=previousId;
				}
				return;
			case 35:
				page(strings[7],null,strings[8],null,showPage);
				return;
			case 36:
			case 37:
				// Both outcomes greet the player with the nickname from the join reply.
				GameManager.markRewarded(manager);
				page(strings[id==36 ? 9 : 10]+" "+nickName,null,strings[5],null,showPage);
				return;
			case 38:
				page(strings[11]+" "+version,null,strings[12],strings[2],showPage);
				return;
			case 25:
				page(paymentText(),null,strings[13],strings[14],showPage);
				return;
			case 26:
				// State 10 holds while the SMS is out; onStatus moves on.
				GameManager.setScreenState(manager,10);
				SmsMessenger sms=new SmsMessenger();
				sms.setCallback(this);
				// tariff and smsText must already have been set by page 25.
				sms.send(tariff.getNumber(),0,smsText);
				return;
			case 27:
			case 28:
				page(strings[id==27 ? 18 : 19],null,strings[5],null,showPage);
				Vector listeners=GameManager.getListeners(manager);
				for (int i=0; i<listeners.size(); i++) {
					((ProgressListener)listeners.elementAt(i)).onProgress(id==27 ? 1 : 2);
				}
				return;
			case 20:
				GameManager.clearFirstRun(manager);
				// The ad is unblocked only once it was painted and has been up for at least 3000
				// ms.
				if (GameManager.isPainted(manager) && System.currentTimeMillis()-GameManager.getAdStartTime(manager)>=3000) {
					GameManager.unblockAd(manager);
				}
				GameManager.getListener(manager).onLoaded();
				return;
		}
	}

	// puts up a page, and lets the service take the screen
	private void page(String text, NewsItem[] items, String left, String right, boolean takeScreen)
	{
		// The renderer is replaced even when takeScreen is false, so the next paint shows the new
		// page.
		GameManager.setRenderer(manager,new Renderer(manager,text,items,left,right));
		if (takeScreen) {
			GameManager.getListener(manager).onError();
		}
	}

	// what page 25 asks to pay for; keeps the tariff and SMS text for page 26
	private String paymentText()
	{
		Hashtable params=GameManager.getPaymentParams(manager);
		BillingManager catalog=GameManager.getCatalog(manager);
		Network network=catalog.getNetwork();
		String text;
		// An "HS" parameter takes precedence and adds the nickname to the SMS; otherwise the
		// product whose label equals "VG" picks the tariff, and when several match, the last one
		// wins.
		if (params.get("HS")!=null) {
			tariff=network.findTariff("HS");
			text=strings[17]+" "+params.get("HS");
			smsText=tariff.getText()+" "+params.get("HS")+" "+nickName;
		} else {
			Enumeration products=catalog.getCarrier().getProducts();
			while (products.hasMoreElements()) {
				Product product=(Product)products.nextElement();
				if (product.getLabel().equals(params.get("VG"))) {
					tariff=network.findTariff(product.getUrl());
				}
			}
			text=strings[16]+" "+params.get("VG")+" ("+params.get("VQ")+")";
			smsText=tariff.getText();
		}
		// The result is the offer line, a line break, then strings[20], the tariff price and the
		// carrier's currency.
		return text+"\n"+strings[20]+" "+tariff.getPrice()+" "+catalog.getCarrier().getCurrency();
	}

	private void fetch()
	{
		// Base URL comes from the application property TQP-URL; "update" and "join" are appended
		// to it.
		HttpRequest request=new HttpRequest(GameManager.getMidlet(manager).getAppProperty("TQP-URL")+"update");
		request.setListener(this);
		request.send(null,null);
	}

	private void post()
	{
		posting=true;
		HttpRequest request=new HttpRequest(GameManager.getMidlet(manager).getAppProperty("TQP-URL")+"join");
		request.setListener(this);
		request.send(null,joinForm);
	}

	/**
	 * HttpRequest answer: 1 = bytes, 2 = no connection, 3 = HTTP error.
	 */
	public final void onEvent(int eventType, Object data)
	{
		int state=GameManager.getScreenState(manager);
		// posting is cleared before handling, so a later answer is read as an update document
		// again.
		if (posting) {
			posting=false;
			String status=null;
			if (eventType==1 && data!=null) {
				// The first element of the join reply carries the status and nick attributes.
				ParseEvent answer=firstTag((byte[])data);
				status=answer.getAttribute("status").getValue();
				nickName=answer.getAttribute("nick").getValue();
				joined=true;
				saveState(this);
			}
			// No reply gives 35, status "joined" gives 36, any other status gives 37.
			goToState(state,status==null ? 35 : status.equals("joined") ? 36 : 37,true);
			return;
		}
		if (eventType==1 && data!=null) {
			// Any answer without bytes marks the manager offline; the stored document then stays
			// in use.
			GameManager.setOffline(manager,false);
			applyDocument((byte[])data);
			saveState(this);
		} else {
			GameManager.setOffline(manager,true);
		}
		int id=GameManager.getScreenId(manager);
		// After page 29: offline goes back to the game; a join offer not yet taken shows 22; news
		// shows 23; otherwise the game.
		if (id==29) {
			GameManager.getSession(manager).loadNews();
			if (GameManager.isOffline(manager)) {
				goToState(1,20,false);
			} else if (joinMessages!=null && !joined) {
				goToState(2,22,true);
			} else if (GameManager.getSession(manager).getCount()>0) {
				goToState(2,23,true);
			} else {
				goToState(1,20,false);
			}
		} else if (id==32) {
			// After page 32 the news page opens only in state 2 with an offer available.
			if (state==2 && GameManager.isOfferAvailable(manager)) {
				goToState(2,23,true);
			} else {
				goToState(1,20,false);
			}
		}
	}

	/**
	 * SmsMessenger status of the payment: 1 = sent.
	 */
	public final void onStatus(int status)
	{
		goToState(3,status==1 ? 27 : 28,true);
	}

	/**
	 * Commands of the join form.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		Form form=GameManager.getDialogForm(manager);
		// The previous screen returns first, so every command closes the form.
		Display.getDisplay(GameManager.getMidlet(manager)).setCurrent(GameManager.getPrevious(manager));
		int state=GameManager.getScreenState(manager);
		// Any command other than OK counts as cancel and returns to formPage.
		if (command.getCommandType()!=Command.OK) {
			goToState(state,formPage,true);
			return;
		}
		String email=((TextField)form.get(0)).getString();
		String password=((TextField)form.get(1)).getString();
		// A bad email or empty password stores code 101 and shows page 33 instead of posting.
		if (!GameManager.isValidEmail(manager,email) || !GameManager.isNotEmpty(manager,password)) {
			GameManager.setPendingCode(manager,101);
			goToState(state,33,true);
			return;
		}
		GameManager.setPendingCode(manager,0);
		joinForm=new Hashtable();
		joinForm.put("email",email);
		joinForm.put("password",password);
		// "1" when the first choice of the third item is selected.
		joinForm.put("newsletter",((ChoiceGroup)form.get(2)).isSelected(0) ? "1" : "0");
		post();
	}

	final void openUrl(String url)
	{
		try {
			GameManager.getMidlet(manager).platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// reads the parts of the update document; news, rankings and offers go to the FeedManager
	private void applyDocument(byte[] xml)
	{
		// Kept before parsing so saveState stores the document even if nothing in it matches.
		document=xml;
		FeedManager session=GameManager.getSession(manager);
		XmlParser input=reader(xml);
		ParseEvent tag;
		// Type 8 ends the document and 64 is a start tag; each branch reads its element's children
		// through the same parser.
		while ((tag=input.nextTag()).getType()!=8) {
			String name=tag.getName();
			if (name==null || tag.getType()!=64) continue;
			if (name.equals("news")) {
				session.parseItems(input,name);
				newsXml=session.buildNewsXml();
				session.clearCache();
			} else if (name.equals("ranking")) {
				session.parseRankings(input);
				rankingXml=session.buildRankingXml();
			} else if (name.equals("games")) {
				session.parseItems(input,name);
				session.save();
				session.clearCache();
				// The games, facebook and join elements each mark an offer as available.
				GameManager.markOfferAvailable(manager);
			} else if (name.equals("facebook")) {
				fbWeight=value(tag,"weight");
				fbUrl=value(tag,"url");
				fbMessages=byChannel(parseLangMap(input,name));
				GameManager.markOfferAvailable(manager);
			} else if (name.equals("join")) {
				joinWeight=value(tag,"weight");
				joinMessages=byChannel(parseLangMap(input,name));
				GameManager.markOfferAvailable(manager);
			} else if (name.equals("version")) {
				versionUrl=value(tag,"url");
				// The version text is the event right after the opening tag.
				version=input.nextTag().getText();
			} else if (name.equals("catalog")) {
				GameManager.setCatalog(manager,new BillingManager(input,tag));
			}
		}
	}

	private void parseSettings(byte[] xml)
	{
		ParseEvent settings=firstTag(xml);
		nickName=value(settings,"nick");
		// Only the exact value "1" counts as joined; a missing attribute gives false.
		joined="1".equals(value(settings,"joined"));
	}

	private static XmlParser reader(byte[] xml)
	{
		try {
			return new XmlParser(new InputStreamReader(new ByteArrayInputStream(xml),"UTF-8"));
		} catch (Exception e) {
			// Wraps checked exceptions so callers need no throws clause.
			throw new RuntimeException(e.toString());
		}
	}

	private static ParseEvent firstTag(byte[] xml)
	{
		XmlParser input=reader(xml);
		ParseEvent tag;
		// Stops at the first start tag, or at the end event when there is none, whose attributes
		// then are absent.
		do {
			tag=input.nextTag();
		} while (tag.getType()!=64 && tag.getType()!=8);
		return tag;
	}

	private static String value(ParseEvent tag, String name)
	{
		return tag.getAttribute(name)==null ? null : tag.getAttribute(name).getValue();
	}

	// texts indexed like the manager's channels (FeedManager.createItem's language list)
	private static String[] byChannel(Hashtable texts)
	{
		// Channels 1 to 15 map through languageCodes; a channel with no text keeps null.
		String[] result=new String[16];
		for (int i=1; i<result.length; i++) {
			result[i]=(String)texts.get(GameManager.languageCodes.get(String.valueOf(i)));
		}
		return result;
	}

	/**
	 * Reads the &lt;lang name=".."&gt;text&lt;/lang&gt; children up to the closing tag.
	 * @return texts by language code
	 */
	static Hashtable parseLangMap(XmlParser input, String tagName)
	{
		Hashtable texts=new Hashtable();
		ParseEvent tag;
		while ((tag=input.nextTag()).getType()!=8) {
			if (tag.getName()==null) continue;
			// Stops at the matching close tag so later siblings remain for the caller's loop.
			if (tag.getType()==16 && tag.getName().equals(tagName)) break;
			if (tag.getType()==64 && tag.getName().equals("lang")) {
				ParseEvent text=input.nextTag();
				// A lang element whose next event is not text maps to "".
				texts.put(value(tag,"name"),text.getType()==128 ? text.getText() : "");
			}
		}
		return texts;
	}

	/**
	 * Escapes the characters that matter inside a double-quoted attribute. Example: a"b becomes
	 * a&quot;b.
	 */
	static String escape(String text)
	{
		StringBuffer sb=new StringBuffer();
		for (int i=0; i<text.length(); i++) {
			char ch=text.charAt(i);
			if (ch=='&') sb.append("&amp;");
			else if (ch=='<') sb.append("&lt;");
			else if (ch=='"') sb.append("&quot;");
			else sb.append(ch);
		}
		return sb.toString();
	}

	static String getNickName(UpdateScreen screen)
	{
		return screen.nickName;
	}

	static void setNickName(UpdateScreen screen, String nickName)
	{
		screen.nickName=nickName;
	}

	static String buildSettings(UpdateScreen screen)
	{
		// Example: nick x&y, joined gives <settings nick="x&amp;y" joined="1"/>.
		return "<settings nick=\""+escape(screen.nickName)+"\" joined=\""+(screen.joined ? 1 : 0)+"\"/>";
	}

	/**
	 * Writes the records 0..7 of tqp_set in order.
	 */
	static void saveState(UpdateScreen screen)
	{
		RecordStoreHelper store=GameManager.getSettingsStore(screen.manager);
		try {
			store.writeRecord(Crypto.encrypt(buildSettings(screen).getBytes("UTF-8"),Crypto.getKey()),0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		store.writeString(screen.newsXml,1);
		store.writeString(screen.rankingXml,2);
		store.writeRecord(screen.document,3);
		// Records 4 to 6 are written empty so that the counter always lands in record 7.
		for (int i=4; i<RECORDS-1; i++) {
			store.writeString("",i);
		}
		store.writeString(String.valueOf(screen.counter),7);
	}

	static void nextCounter(UpdateScreen screen)
	{
		// Changes only memory; the value is stored on the next saveState.
		screen.counter++;
	}

	static int getCounter(UpdateScreen screen)
	{
		return screen.counter;
	}

	/**
	 * @return whether the update document names a version newer than the MIDlet's
	 */
	static boolean isUpdated(UpdateScreen screen)
	{
		String current=GameManager.getMidlet(screen.manager).getAppProperty("MIDlet-Version");
		if (screen.version==null || current==null) {
			return false;
		}
		// Compares part by part and the first differing part decides. Example: "1.3.0" against
		// "1.2.9" stops at 3>2 and returns true; equal versions return false.
		int[] latest=versionParts(screen.version);
		int[] running=versionParts(current);
		for (int i=0; i<latest.length; i++) {
			if (latest[i]!=running[i]) {
				return latest[i]>running[i];
			}
		}
		return false;
	}

	// major, minor and micro of a "1.2.3" version
	private static int[] versionParts(String version)
	{
		int[] parts=new int[3];
		int start=0;
		// Missing parts stay 0: "1.2" gives {1,2,0}, because start passes the string length after
		// the second part.
		for (int i=0; i<parts.length && start<=version.length(); i++) {
			int end=version.indexOf('.',start);
			if (end<0) {
				end=version.length();
			}
			parts[i]=Integer.parseInt(version.substring(start,end).trim());
			start=end+1;
		}
		return parts;
	}

	final String[] getLangCodes()
	{
		return LANG_CODES;
	}

	final int indexOfLang(String code)
	{
		for (int i=0; i<LANG_CODES.length; i++) {
			if (LANG_CODES[i].equals(code)) {
				return i;
			}
		}
		// -1 when the code is not among LANG_CODES.
		return -1;
	}

	final String getCurrentLanguage()
	{
		// Null when the manager's channel has no entry in languageCodes.
		return (String)GameManager.languageCodes.get(String.valueOf(GameManager.getChannel(manager)));
	}

	final String[] getFbMessages()
	{
		return fbMessages;
	}

	final String[] getJoinMessages()
	{
		return joinMessages;
	}

	final String getFbWeight()
	{
		return fbWeight;
	}

	final String getJoinWeight()
	{
		return joinWeight;
	}

	final String getFbUrl()
	{
		return fbUrl;
	}
}
